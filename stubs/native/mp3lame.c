/*
 * Stand-in for the mp3lame native library (not available) that LameUtil loads: a plain
 * stand-in with no encoder, so convert writes nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_lornevo_activities_manager_dummy_util_LameUtil_convert(JNIEnv *env, jclass cls,
	jstring wave, jstring mp3, jint numChannels, jint bRate, jint mode)
{
}
