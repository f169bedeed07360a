/*
 * Stand-in for the native library "ffmpeg-jni" (libffmpeg-jni.so), which holds
 * com.test.jni.test.imgsToVideo(String FrameFile, String destination, String audio_path);
 * the real one is not to be had. The work is handed on to Debian's ffmpeg program:
 *   FrameFile    the folder of the frames, named 0.jpg (or 0.png), 1.jpg, 2.jpg, ... in play order
 *                (CompoundDragAndSortActivity.compress() writes them so; JPEG and PNG may mix);
 *   destination  the video to write: MP4, H.264, 800x600 at 25 fps, each frame shown 2 seconds
 *                (1 / CompoundDragAndSortActivity.FRAMES);
 *   audio_path   the music track laid under it ("", a missing or an empty file: no sound); the video ends with
 *                the shorter of the two.
 * Returns 0 when ffmpeg succeeded and the video exists, -1 otherwise.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/wait.h>

#define SECONDS_PER_FRAME "2"
#define FRAME_FILTER "scale=800:600:force_original_aspect_ratio=decrease," \
	"pad=800:600:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25,format=yuv420p"

static int exists(const char *path)
{
	struct stat st;
	return path != NULL && path[0] != '\0' && stat(path, &st) == 0 && S_ISREG(st.st_mode) && st.st_size > 0;
}

/* the path of frame n in dir (n.jpg, else n.png), or NULL when there is none */
static char *frame_path(const char *dir, int n)
{
	size_t size = strlen(dir) + 32;
	char *path = malloc(size);
	if (path == NULL)
		return NULL;
	snprintf(path, size, "%s/%d.jpg", dir, n);
	if (exists(path))
		return path;
	snprintf(path, size, "%s/%d.png", dir, n);
	if (exists(path))
		return path;
	free(path);
	return NULL;
}

static int run(char **argv)
{
	int status;
	pid_t pid = fork();
	if (pid < 0)
		return -1;
	if (pid == 0) {
		execvp(argv[0], argv);
		_exit(127);
	}
	if (waitpid(pid, &status, 0) < 0)
		return -1;
	return WIFEXITED(status) && WEXITSTATUS(status) == 0 ? 0 : -1;
}

static int imgs_to_video(const char *dir, const char *dest, const char *audio)
{
	int frames = 0, i, a = 0, result = -1;
	char **paths = NULL, **argv = NULL, *filter = NULL, label[32], audio_map[32];
	size_t filter_size;

	for (;;) {
		char *p = frame_path(dir, frames), **more;
		if (p == NULL)
			break;
		more = realloc(paths, (frames + 1) * sizeof *paths);
		if (more == NULL) {
			free(p);
			goto out;
		}
		paths = more;
		paths[frames++] = p;
	}
	if (frames == 0)
		goto out;

	/* every frame is its own looped input, scaled alike, then all are joined in order */
	filter_size = frames * (sizeof FRAME_FILTER + 48) + 64;
	filter = malloc(filter_size);
	argv = malloc((frames * 8 + 32) * sizeof *argv);
	if (filter == NULL || argv == NULL)
		goto out;
	filter[0] = '\0';
	for (i = 0; i < frames; i++) {
		snprintf(label, sizeof label, "[%d:v]", i);
		strcat(filter, label);
		strcat(filter, FRAME_FILTER);
		snprintf(label, sizeof label, "[v%d];", i);
		strcat(filter, label);
	}
	for (i = 0; i < frames; i++) {
		snprintf(label, sizeof label, "[v%d]", i);
		strcat(filter, label);
	}
	snprintf(label, sizeof label, "concat=n=%d:v=1:a=0[v]", frames);
	strcat(filter, label);

	argv[a++] = "ffmpeg";
	argv[a++] = "-nostdin";
	argv[a++] = "-y";
	argv[a++] = "-loglevel";
	argv[a++] = "fatal";
	for (i = 0; i < frames; i++) {
		argv[a++] = "-loop";
		argv[a++] = "1";
		argv[a++] = "-framerate";
		argv[a++] = "25";
		argv[a++] = "-t";
		argv[a++] = SECONDS_PER_FRAME;
		argv[a++] = "-i";
		argv[a++] = paths[i];
	}
	if (exists(audio)) {
		argv[a++] = "-i";
		argv[a++] = (char *) audio;
	}
	argv[a++] = "-filter_complex";
	argv[a++] = filter;
	argv[a++] = "-map";
	argv[a++] = "[v]";
	if (exists(audio)) {
		snprintf(audio_map, sizeof audio_map, "%d:a", frames);
		argv[a++] = "-map";
		argv[a++] = audio_map;
		argv[a++] = "-c:a";
		argv[a++] = "aac";
		argv[a++] = "-shortest";
	}
	argv[a++] = "-c:v";
	argv[a++] = "libx264";
	argv[a++] = "-movflags";
	argv[a++] = "+faststart";
	argv[a++] = (char *) dest;
	argv[a] = NULL;
	if (run(argv) == 0 && exists(dest))
		result = 0;
out:
	for (i = 0; i < frames; i++)
		free(paths[i]);
	free(paths);
	free(filter);
	free(argv);
	return result;
}

JNIEXPORT jint JNICALL Java_com_test_jni_test_imgsToVideo(JNIEnv *env, jclass cls,
		jstring frameFile, jstring destination, jstring audioPath)
{
	const char *dir, *dest, *audio = NULL;
	int result;
	(void) cls;
	if (frameFile == NULL || destination == NULL)
		return -1;
	dir = (*env)->GetStringUTFChars(env, frameFile, NULL);
	dest = (*env)->GetStringUTFChars(env, destination, NULL);
	if (audioPath != NULL)
		audio = (*env)->GetStringUTFChars(env, audioPath, NULL);

	result = imgs_to_video(dir, dest, audio);

	(*env)->ReleaseStringUTFChars(env, frameFile, dir);
	(*env)->ReleaseStringUTFChars(env, destination, dest);
	if (audio != NULL)
		(*env)->ReleaseStringUTFChars(env, audioPath, audio);
	return result;
}
