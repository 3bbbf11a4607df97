/*
 * Stand-in for the game's native engine (libglujni.so), built for the host JVM so that the Java shell can run
 * under Robolectric. It is not the engine: it draws nothing and runs no game. It answers GluJNI's native methods
 * as the Java side needs (initJNILink and initNativeLibrary succeed, systemEvent 7 hashes the bytes it is given,
 * nativeChecksum checksums the named file's content) and makes no calls back into Java.
 * It records what it receives, so that a test can read it back through the test-only class EngineProbe.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char record[1 << 16];
static size_t recordLength;
static long ticks, timeUpdates;
static int linkResult, libraryResult, iapResult;

static void note(const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	int n = vsnprintf(line, sizeof line - 1, format, args);
	va_end(args);
	if (n < 0)
		return;
	if (n > (int)sizeof line - 2)
		n = sizeof line - 2;
	line[n++] = '\n';
	pthread_mutex_lock(&lock);
	if (recordLength + n > sizeof record) {
		size_t keep = recordLength / 2;
		memmove(record, record + recordLength - keep, keep);
		recordLength = keep;
	}
	memcpy(record + recordLength, line, n);
	recordLength += n;
	pthread_mutex_unlock(&lock);
}

/* The printable text of a byte array, for the record. */
static void text(JNIEnv *env, jbyteArray bytes, char *out, int size)
{
	out[0] = 0;
	if (bytes == NULL)
		return;
	jsize n = (*env)->GetArrayLength(env, bytes);
	if (n > size - 1)
		n = size - 1;
	(*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)out);
	int i;
	for (i = 0; i < n && out[i]; i++)
		if (out[i] < 32 || out[i] > 126)
			out[i] = '.';
	out[i] = 0;
}

static unsigned int hash(const unsigned char *data, size_t length, unsigned int seed)
{
	unsigned int h = 2166136261u ^ seed;
	size_t i;
	for (i = 0; i < length; i++) {
		h ^= data[i];
		h *= 16777619u;
	}
	return h;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_tickAndDraw(JNIEnv *env, jclass c, jint dt, jint force)
{
	pthread_mutex_lock(&lock);
	if (force)    /* 0 while a film shows: the engine then neither runs nor draws a frame */
		ticks++;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_updateTime(JNIEnv *env, jclass c, jint dt)
{
	pthread_mutex_lock(&lock);
	timeUpdates++;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_keyReleased(JNIEnv *env, jclass c, jint key)
{
	note("keyReleased %d", key);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_keyPressed(JNIEnv *env, jclass c, jint key)
{
	note("keyPressed %d", key);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_pointerDragged(JNIEnv *env, jclass c, jint a, jint b, jint d)
{
	note("pointerDragged %d %d %d", a, b, d);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_pointerReleased(JNIEnv *env, jclass c, jint a, jint b, jint d)
{
	note("pointerReleased %d %d %d", a, b, d);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_pointerPressed(JNIEnv *env, jclass c, jint a, jint b, jint d)
{
	note("pointerPressed %d %d %d", a, b, d);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_javaToNativeFacebook(JNIEnv *env, jclass c, jint code,
	jint param, jbyteArray data, jobjectArray strings)
{
	char t[256];
	text(env, data, t, sizeof t);
	note("facebook %d %d %s", code, param, t);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_gnsCallbackEvent(JNIEnv *env, jclass c, jint type, jint param,
	jbyteArray data)
{
	char t[256];
	text(env, data, t, sizeof t);
	note("gnsCallbackEvent %d %d %s", type, param, t);
}

JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_iapCallbackEvent(JNIEnv *env, jclass c, jint type, jint param,
	jbyteArray data)
{
	char t[256];
	text(env, data, t, sizeof t);
	note("iapCallbackEvent %d %d %s", type, param, t);
	return iapResult;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_setJavaGeneratedConstants(JNIEnv *env, jclass c, jint a0,
	jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jint a7, jint a8, jint a9, jint a10, jint a11, jint a12,
	jint a13, jint a14, jint a15)
{
	note("setJavaGeneratedConstants");
}

JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_initJNILink(JNIEnv *env, jclass c, jbyteArray path, jint api)
{
	char t[256];
	text(env, path, t, sizeof t);
	note("initJNILink %s %d", t, api);
	return linkResult;
}

JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_initNativeLibrary(JNIEnv *env, jclass c, jint width,
	jint height, jint flags, jbyteArray b0, jbyteArray b1, jbyteArray b2, jbyteArray b3, jbyteArray b4, jbyteArray b5,
	jbyteArray b6, jbyteArray b7, jbyteArray b8, jbyteArray b9, jbyteArray b10, jbyteArray b11)
{
	note("initNativeLibrary %d %d %d", width, height, flags);
	return libraryResult;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_initGLAttributes(JNIEnv *env, jclass c, jint r, jint g,
	jint b, jint a, jint d)
{
	note("initGLAttributes %d %d %d %d %d", r, g, b, a, d);
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_initResPaths(JNIEnv *env, jclass c, jbyteArray res,
	jbyteArray save, jbyteArray fb)
{
	char t[256];
	text(env, res, t, sizeof t);
	note("initResPaths %s", t);
}

/* A checksum of the file's content; the path comes without a terminating NUL. */
JNIEXPORT jlong JNICALL Java_com_nordanix_android_GluJNI_nativeChecksum(JNIEnv *env, jclass c, jbyteArray pathBytes,
	jint length, jint offset, jint chunkSize, jint seed)
{
	char path[1024];
	jsize n = (*env)->GetArrayLength(env, pathBytes);
	if (n > (jsize)sizeof path - 1)
		n = sizeof path - 1;
	(*env)->GetByteArrayRegion(env, pathBytes, 0, n, (jbyte *)path);
	path[n] = 0;
	note("nativeChecksum %s", path);
	FILE *file = fopen(path, "rb");
	if (file == NULL)
		return -1;
	unsigned int h = (unsigned int)seed;
	long long size = 0;
	unsigned char buffer[4096];
	size_t read;
	while ((read = fread(buffer, 1, sizeof buffer, file)) > 0) {
		h = hash(buffer, read, h);
		size += read;
	}
	fclose(file);
	return (jlong)h + (size << 32);
}

JNIEXPORT jint JNICALL Java_com_nordanix_android_GluJNI_systemEvent(JNIEnv *env, jclass c, jint event, jint param,
	jbyteArray bytes)
{
	if (event == 7) {
		jsize n = bytes == NULL ? 0 : (*env)->GetArrayLength(env, bytes);
		if (param < n)
			n = param;
		jbyte *data = n > 0 ? (*env)->GetByteArrayElements(env, bytes, NULL) : NULL;
		unsigned int h = hash((const unsigned char *)data, n, 0);
		if (data != NULL)
			(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
		return (jint)(h & 0x7fffffff);
	}
	char t[256];
	text(env, bytes, t, sizeof t);
	note("systemEvent %d %d %s", event, param, t);
	return 0;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_GluJNI_requestAudioData(JNIEnv *env, jclass c)
{
	note("requestAudioData");
}

/* The test-only probe: com.nordanix.android.EngineProbe under src/test/java. */
JNIEXPORT jstring JNICALL Java_com_nordanix_android_EngineProbe_drain(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	record[recordLength < sizeof record ? recordLength : sizeof record - 1] = 0;
	jstring result = (*env)->NewStringUTF(env, record);
	recordLength = 0;
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jlong JNICALL Java_com_nordanix_android_EngineProbe_ticks(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	long result = ticks;
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_EngineProbe_setInitResults(JNIEnv *env, jclass c, jint link,
	jint library)
{
	linkResult = link;
	libraryResult = library;
}

JNIEXPORT void JNICALL Java_com_nordanix_android_EngineProbe_setIapResult(JNIEnv *env, jclass c, jint result)
{
	iapResult = result;
}
