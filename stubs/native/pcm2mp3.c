/*
 * Stands in for libpcm2mp3, the app's native MP3 encoder (not available as a package):
 * the four JNI functions that com.galsadex.emergency.utils.MP3Recorder declares
 * (init, encode, flush, close), implemented over LAME (Debian's libmp3lame).
 * One encoder at a time, as MP3Recorder uses it.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_galsadex_emergency_utils_MP3Recorder_init(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outChannel, jint outSamplerate, jint outBitrate, jint quality)
{
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSamplerate);
    lame_set_num_channels(lame, outChannel);
    lame_set_out_samplerate(lame, outSamplerate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    if (outChannel == 1) {
        lame_set_mode(lame, MONO);
    }
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_galsadex_emergency_utils_MP3Recorder_encode(JNIEnv *env, jclass cls,
        jshortArray buffer_l, jshortArray buffer_r, jint samples, jbyteArray mp3buf)
{
    if (lame == NULL) {
        return -1;
    }
    jshort *l = (*env)->GetShortArrayElements(env, buffer_l, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, buffer_r, NULL);
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, buffer_l, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, buffer_r, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_galsadex_emergency_utils_MP3Recorder_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
    if (lame == NULL) {
        return -1;
    }
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_galsadex_emergency_utils_MP3Recorder_close(JNIEnv *env, jclass cls)
{
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
