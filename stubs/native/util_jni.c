/*
 * Stand-in for the util_jni native library (not available): the login and access-code
 * encryption that LoginEncryption and PasswordEncryption call. Each encrypt is a keyed byte
 * XOR written as upper-case hex, and each decrypt is its inverse, so what is saved or sent
 * can be read back. Text that is not such hex decrypts to "".
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char LOGIN_KEY[] = "conference7-login";
static const char PASSWORD_KEY[] = "conference7-accesscode";

static jstring encrypt(JNIEnv *env, jstring text, const char *key)
{
	static const char HEX[] = "0123456789ABCDEF";
	if (text == NULL)
		return (*env)->NewStringUTF(env, "");
	const char *in = (*env)->GetStringUTFChars(env, text, NULL);
	size_t n = strlen(in), klen = strlen(key);
	char *out = malloc(2 * n + 1);
	for (size_t i = 0; i < n; i++) {
		unsigned char c = (unsigned char)in[i] ^ (unsigned char)key[i % klen];
		out[2 * i] = HEX[c >> 4];
		out[2 * i + 1] = HEX[c & 15];
	}
	out[2 * n] = 0;
	(*env)->ReleaseStringUTFChars(env, text, in);
	jstring result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}

static int hexval(char c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	return -1;
}

static jstring decrypt(JNIEnv *env, jstring text, const char *key)
{
	if (text == NULL)
		return (*env)->NewStringUTF(env, "");
	const char *in = (*env)->GetStringUTFChars(env, text, NULL);
	size_t n = strlen(in), klen = strlen(key);
	char *out = calloc(n / 2 + 1, 1);
	int ok = (n % 2 == 0);
	for (size_t i = 0; ok && i < n / 2; i++) {
		int hi = hexval(in[2 * i]), lo = hexval(in[2 * i + 1]);
		if (hi < 0 || lo < 0) { ok = 0; break; }
		out[i] = (char)(((hi << 4) | lo) ^ (unsigned char)key[i % klen]);
	}
	(*env)->ReleaseStringUTFChars(env, text, in);
	jstring result = (*env)->NewStringUTF(env, ok ? out : "");
	free(out);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_oblerex_conference7_util_LoginEncryption_LoginEncrypt(JNIEnv *env, jclass cls, jstring s)
{ return encrypt(env, s, LOGIN_KEY); }

JNIEXPORT jstring JNICALL Java_com_oblerex_conference7_util_LoginEncryption_LoginDecrypt(JNIEnv *env, jclass cls, jstring s)
{ return decrypt(env, s, LOGIN_KEY); }

JNIEXPORT jstring JNICALL Java_com_oblerex_conference7_util_PasswordEncryption_PasswordEncrypt(JNIEnv *env, jclass cls, jstring s)
{ return encrypt(env, s, PASSWORD_KEY); }

JNIEXPORT jstring JNICALL Java_com_oblerex_conference7_util_PasswordEncryption_PasswordDecrypt(JNIEnv *env, jclass cls, jstring s)
{ return decrypt(env, s, PASSWORD_KEY); }
