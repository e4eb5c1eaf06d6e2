/*
 * yixin-libs: the native methods of com.oblerio.yixin.JniNativeExcutor.
 * pcmToMP3 encodes 16-bit little-endian PCM to MP3 with LAME (libmp3lame).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

#define PCM_FRAMES 8192

/*
 * The caller passes (sampleRate, channels, bitRate in kbit/s), e.g. (8000, 2, 128).
 * Returns 0 on success, -1 when a file cannot be opened or LAME cannot be set up.
 */
JNIEXPORT jint JNICALL
Java_com_oblerio_yixin_JniNativeExcutor_pcmToMP3(JNIEnv *env, jobject thiz, jstring pcmPath,
                                                 jstring mp3Path, jint sampleRate, jint channels,
                                                 jint bitRate)
{
    const char *pcmFile = (*env)->GetStringUTFChars(env, pcmPath, NULL);
    const char *mp3File = (*env)->GetStringUTFChars(env, mp3Path, NULL);
    FILE *in = fopen(pcmFile, "rb");
    FILE *out = fopen(mp3File, "wb");
    lame_t lame = NULL;
    int result = -1;

    if (in != NULL && out != NULL && channels >= 1 && channels <= 2) {
        lame = lame_init();
        lame_set_in_samplerate(lame, sampleRate);
        lame_set_num_channels(lame, channels);
        lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
        lame_set_brate(lame, bitRate);
        if (lame_init_params(lame) >= 0) {
            short pcm[PCM_FRAMES * 2];
            int mp3Size = (int) (1.25 * PCM_FRAMES) + 7200;
            unsigned char *mp3 = malloc(mp3Size);
            size_t samples;
            int bytes;
            while ((samples = fread(pcm, sizeof(short) * channels, PCM_FRAMES, in)) > 0) {
                if (channels == 2) {
                    bytes = lame_encode_buffer_interleaved(lame, pcm, (int) samples, mp3, mp3Size);
                } else {
                    bytes = lame_encode_buffer(lame, pcm, pcm, (int) samples, mp3, mp3Size);
                }
                if (bytes > 0) {
                    fwrite(mp3, 1, bytes, out);
                }
            }
            bytes = lame_encode_flush(lame, mp3, mp3Size);
            if (bytes > 0) {
                fwrite(mp3, 1, bytes, out);
            }
            free(mp3);
            result = 0;
        }
        lame_close(lame);
    }
    if (in != NULL) {
        fclose(in);
    }
    if (out != NULL) {
        fclose(out);
    }
    (*env)->ReleaseStringUTFChars(env, pcmPath, pcmFile);
    (*env)->ReleaseStringUTFChars(env, mp3Path, mp3File);
    return result;
}

/*
 * The check of the app's signing certificate. No key is built into this library, so no
 * signature can match: it always refuses.
 */
JNIEXPORT jboolean JNICALL
Java_com_oblerio_yixin_JniNativeExcutor_isSignatureValid(JNIEnv *env, jobject thiz, jobject context)
{
    return JNI_FALSE;
}

/*
 * Starts HomeActivity with the extras of the given intent. Returns false if it cannot be started.
 */
JNIEXPORT jboolean JNICALL
Java_com_oblerio_yixin_JniNativeExcutor_startActivityFromJni(JNIEnv *env, jobject thiz,
                                                             jobject context, jobject intent)
{
    jclass intentClass = (*env)->FindClass(env, "android/content/Intent");
    jclass contextClass = (*env)->FindClass(env, "android/content/Context");
    jclass homeClass = (*env)->FindClass(env, "com/oblerio/yixin/HomeActivity");
    if (intentClass == NULL || contextClass == NULL || homeClass == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    jmethodID init = (*env)->GetMethodID(env, intentClass, "<init>",
                                         "(Landroid/content/Context;Ljava/lang/Class;)V");
    jobject home = (*env)->NewObject(env, intentClass, init, context, homeClass);
    if (intent != NULL) {
        jmethodID putExtras = (*env)->GetMethodID(env, intentClass, "putExtras",
                                                  "(Landroid/content/Intent;)Landroid/content/Intent;");
        (*env)->CallObjectMethod(env, home, putExtras, intent);
    }
    jmethodID start = (*env)->GetMethodID(env, contextClass, "startActivity",
                                          "(Landroid/content/Intent;)V");
    (*env)->CallVoidMethod(env, context, start, home);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

/* Nothing is held between calls: each pcmToMP3 sets up and closes its own encoder. */
JNIEXPORT void JNICALL
Java_com_oblerio_yixin_JniNativeExcutor_destroy(JNIEnv *env, jobject thiz)
{
}
