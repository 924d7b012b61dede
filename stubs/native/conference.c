/*
 * Stand-in for the conference media engine (libconference, not available) that
 * ConferenceMediator loads. No media and no network: it keeps the state the Java side reads
 * back. StartConference keeps the start parameters, makes the local user the one participant
 * and reports through OnUserEvent what the engine reports on entering a room: the login info
 * (60), the entry (2) and the changed user list (6). The audio parameters, flags and the last
 * command are kept; audio comes back as silence and video frames pass through unchanged.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int initialized = 0, started = 0;
static char start_params[8192];
static char user_list[4096] = "";
static float agc_gain = 10.0f, agc_default = 10.0f, aec_ratio = 10.0f;
static int delay = 500, aec_enabled = 0, agc_enabled = 0, in_rate = 0, out_rate = 0;
static int video_w = 640, video_h = 480, video_q = 0, hw_accel = 0;
static int last_command = -1;

/* Raw text of a top-level value of the start parameters: a number, true/false or a string
   (without its quotes). Empty when the key is missing. */
static void json_value(const char *json, const char *key, char *out, size_t size)
{
	char pattern[64];
	snprintf(pattern, sizeof(pattern), "\"%s\":", key);
	out[0] = 0;
	const char *p = strstr(json, pattern);
	if (p == NULL)
		return;
	p += strlen(pattern);
	size_t n = 0;
	if (*p == '"') {
		for (p++; *p && *p != '"' && n + 1 < size; p++) {
			if (*p == '\\' && p[1] && n + 2 < size)
				out[n++] = *p++;
			out[n++] = *p;
		}
	} else {
		while (*p && *p != ',' && *p != '}' && n + 1 < size)
			out[n++] = *p++;
	}
	out[n] = 0;
}

static int json_int(const char *json, const char *key, int def)
{
	char v[32];
	json_value(json, key, v, sizeof(v));
	return v[0] ? atoi(v) : def;
}

static void report(JNIEnv *env, jobject mediator, int type, const char *value)
{
	jclass cls = (*env)->GetObjectClass(env, mediator);
	jmethodID m = (*env)->GetMethodID(env, cls, "OnUserEvent", "(ILjava/lang/String;)V");
	jstring s = (*env)->NewStringUTF(env, value);
	(*env)->CallVoidMethod(env, mediator, m, type, s);
	(*env)->DeleteLocalRef(env, s);
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_oblerex_conference7_service_ConferenceMediator_##name

NATIVE(jboolean, InitializeConference)(JNIEnv *env, jobject thiz)
{
	initialized = 1;
	return JNI_TRUE;
}

NATIVE(jboolean, StartConference)(JNIEnv *env, jobject thiz, jstring params)
{
	if (!initialized || params == NULL)
		return JNI_FALSE;
	const char *s = (*env)->GetStringUTFChars(env, params, NULL);
	snprintf(start_params, sizeof(start_params), "%s", s);
	(*env)->ReleaseStringUTFChars(env, params, s);

	/* user_name is "<id>||<display name>"; the list shows the display name */
	char name[512];
	json_value(start_params, "user_name", name, sizeof(name));
	char *shown = strstr(name, "||");
	shown = shown ? shown + 2 : name;
	int author = json_int(start_params, "is_author", 0) == 1;
	snprintf(user_list, sizeof(user_list),
		"[{\"user_id\":1,\"user_name\":\"%s\",\"user_type\":%d,\"has_audio\":true,\"has_video\":true,"
		"\"audio_running\":false,\"video_running\":false,\"is_speaker\":%s,\"is_presenter\":%s,"
		"\"is_screener\":false,\"is_screen_controller\":false,\"hand_up_speaking\":false,"
		"\"hand_up_presenter\":false,\"hand_up_screen_control\":false,\"local_audio\":true,"
		"\"local_video\":true,\"remote_audio\":true,\"remote_video\":true,\"is_monitor\":false,"
		"\"is_locked\":false,\"is_monitored\":false,\"image_col_1\":0,\"image_col_2\":0,"
		"\"image_col_3\":0,\"image_col_4\":0,\"image_col_5\":0,\"image_col_6\":0}]",
		shown, author ? 1 : 0, author ? "true" : "false", author ? "true" : "false");
	started = 1;

	char login[256];
	snprintf(login, sizeof(login),
		"{\"user_id\":1,\"coference_mode\":%d,\"video_max_width\":%d,\"video_max_height\":%d,"
		"\"is_room_starter\":%s,\"view_id\":%d}",
		json_int(start_params, "conf_mode", 0), video_w, video_h, author ? "true" : "false",
		json_int(start_params, "view_id", 0));
	report(env, thiz, 60, login);
	report(env, thiz, 2, "{}");
	report(env, thiz, 6, "{}");
	return JNI_TRUE;
}

NATIVE(jboolean, ExitConference)(JNIEnv *env, jobject thiz, jboolean fast)
{
	int was = started;
	started = 0;
	user_list[0] = 0;
	return was ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jboolean, SendCommand)(JNIEnv *env, jobject thiz, jint command, jstring args)
{
	last_command = command;
	return started ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jstring, GetUserList)(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, started ? user_list : "");
}

/* no menu operations for any user */
NATIVE(jstring, GetMenuOption)(JNIEnv *env, jobject thiz, jint type)
{
	return (*env)->NewStringUTF(env, "[]");
}

NATIVE(jstring, GetAudioConfParam)(JNIEnv *env, jobject thiz)
{
	char s[160];
	snprintf(s, sizeof(s), "{\"agc_gain\":%g,\"agc_default\":%g,\"delay\":%d,\"aec_ratio\":%g}",
		agc_gain, agc_default, delay, aec_ratio);
	return (*env)->NewStringUTF(env, s);
}

NATIVE(void, SetAudioConfParam)(JNIEnv *env, jobject thiz, jfloat a, jfloat b, jint c, jfloat d)
{
	agc_gain = a; agc_default = b; delay = c; aec_ratio = d;
}

NATIVE(void, EnableAEC)(JNIEnv *env, jobject thiz, jboolean on) { aec_enabled = on; }
NATIVE(void, EnableAGC)(JNIEnv *env, jobject thiz, jboolean on) { agc_enabled = on; }
NATIVE(void, SetInputSampleRate)(JNIEnv *env, jobject thiz, jint rate) { in_rate = rate; }
NATIVE(void, SetOutputSampleRate)(JNIEnv *env, jobject thiz, jint rate) { out_rate = rate; }
NATIVE(void, SetVideoParam)(JNIEnv *env, jobject thiz, jint w, jint h, jint q) { video_w = w; video_h = h; video_q = q; }
NATIVE(void, SetHardwareAcceleration)(JNIEnv *env, jobject thiz, jboolean flag, jint fmt, jint codec) { hw_accel = flag; }

/* silence: the whole buffer is zeroed and counts as data */
NATIVE(jint, GetAudioData)(JNIEnv *env, jobject thiz, jbyteArray array, jint size)
{
	jsize len = (*env)->GetArrayLength(env, array);
	if (size > len) size = len;
	jbyte *p = (*env)->GetByteArrayElements(env, array, NULL);
	memset(p, 0, size);
	(*env)->ReleaseByteArrayElements(env, array, p, 0);
	return size;
}

NATIVE(void, SendAudio)(JNIEnv *env, jobject thiz, jbyteArray a, jint len) {}
NATIVE(void, SendVideo)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint e, jint s) {}
NATIVE(void, SendVideoWithResize)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint sw, jint sh, jint e, jint s) {}
NATIVE(void, SendVideoWithResizeEx)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint sw, jint sh, jint e, jint s, jint r) {}
NATIVE(void, CommitHardwareDecodeEx)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint s, jint f, jint sw, jint sh, jint r, jint c) {}
NATIVE(void, CommitHardwareDecodeResult)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint s, jint f, jint sw, jint sh) {}
NATIVE(void, SendEncodedVideo)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint len, jint f, jboolean key) {}
NATIVE(void, FilterUserVideo)(JNIEnv *env, jobject thiz, jint user, jboolean flag) {}
NATIVE(void, ForwardLocalRawVideo)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint f, jint r) {}
/* no remote video: nothing is added to the mediator's frames */
NATIVE(void, LoadVideoData)(JNIEnv *env, jobject thiz) {}

NATIVE(jboolean, RenderVideo)(JNIEnv *env, jclass cls, jobject s1, jobject s2, jobject s3, jobject s4) { return JNI_FALSE; }
NATIVE(jbyteArray, ResizeVideo)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint sw, jint sh, jint e, jint s) { return a; }
NATIVE(jbyteArray, ResizeVideoEx)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint sw, jint sh, jint e, jint s, jint r) { return a; }
NATIVE(jbyteArray, ColorFmtConvert)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint fs, jint fd, jint r, jint sw, jint sh) { return a; }
NATIVE(jboolean, RotateVideoFrame)(JNIEnv *env, jobject thiz, jbyteArray a, jint w, jint h, jint f, jint sw, jint sh) { return JNI_FALSE; }
