/*
 * Stand-in for the native library "ffmpeg" (libffmpeg.so), the codec library that
 * CompoundDragAndSortActivity loads before "ffmpeg-jni"; the real one is not to be had.
 * The work is done by Debian's ffmpeg program (see ffmpeg-jni.c), so this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	return JNI_VERSION_1_6;
}
