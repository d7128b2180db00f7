/*
 * Stand-in for the native media engine (libffmpeg) and its JNI player (libffmpegplayer) that
 * com.belrato.ffmpeg.Player loads. No stream is decoded: a play of a non-empty url counts as
 * playing, and the health answers the seconds without data (0 while playing). Built twice by
 * the pom: with FFMPEG_CORE as libffmpeg.so, without it as libffmpegplayer.so linked to the first.
 */
#include <time.h>

#ifdef FFMPEG_CORE

/* Never played or stopped: no data since the epoch. */
static int playing = 0;

int engine_open(const char *url) {
	playing = url != 0 && url[0] != '\0';
	return playing ? 0 : -1;
}

void engine_close(void) {
	playing = 0;
}

int engine_seconds_without_data(void) {
	return playing ? 0 : (int) time(0);
}

#else

#include <jni.h>

int engine_open(const char *url);
void engine_close(void);
int engine_seconds_without_data(void);

JNIEXPORT jint JNICALL Java_com_belrato_ffmpeg_Player_initNative(JNIEnv *env, jobject self) {
	engine_close();
	return 0;
}

JNIEXPORT jint JNICALL Java_com_belrato_ffmpeg_Player_getHealthNative(JNIEnv *env, jobject self) {
	return engine_seconds_without_data();
}

JNIEXPORT jint JNICALL Java_com_belrato_ffmpeg_Player_playNative(JNIEnv *env, jobject self,
		jstring url, jobject options, jboolean enableVideo) {
	const char *chars;
	int ret;
	if (url == 0) {
		return engine_open(0);
	}
	chars = (*env)->GetStringUTFChars(env, url, 0);
	ret = engine_open(chars);
	(*env)->ReleaseStringUTFChars(env, url, chars);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_belrato_ffmpeg_Player_stopNative(JNIEnv *env, jobject self) {
	engine_close();
	return 0;
}

JNIEXPORT void JNICALL Java_com_belrato_ffmpeg_Player_releaseNative(JNIEnv *env, jobject self) {
	engine_close();
}

#endif
