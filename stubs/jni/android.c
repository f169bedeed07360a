/*
 * Stand-in for the native library "android" (libandroid.so) that cn.bridera.tdrXg.NativeGuard
 * loads; the real guard library is not to be had. NativeGuard.b(host, intent, mode) is answered
 * with nothing done, so the guard activity, service and receiver run without it.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_cn_bridera_tdrXg_NativeGuard_b(JNIEnv *env, jclass cls,
		jobject host, jobject intent, jint mode)
{
	(void) env;
	(void) cls;
	(void) host;
	(void) intent;
	(void) mode;
}
