/*
 * magitor-record: a plain stand-in for the Magitor monitor vendor's native recording library behind
 * com.oblerio.yixin.iot.magitor.Nat, which can't be had. Only the members the app calls are here:
 * MagitorService records through init, pushdata and release, and the result screen reads back
 * through rcdOpen, rcdGetSampleCount, rcdReadData and rcdGetQRS.
 *
 * A record is a file of its own plain format: the channel count and the sample rate as 32-bit
 * little-endian integers, then the samples as 16-bit little-endian integers, channel by channel
 * within each sample time. The vendor's beat analysis is not rebuilt: rcdGetQRS marks no beat.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define HEADER_BYTES 8

static FILE *recording;
static FILE *record;
static int recordChannels;
static long recordSamples;

static void writeInt32(FILE *file, int value)
{
    unsigned char bytes[4] = {value & 0xff, (value >> 8) & 0xff, (value >> 16) & 0xff, (value >> 24) & 0xff};
    fwrite(bytes, 1, 4, file);
}

/* Starts a record at path, replacing any there. Returns 0, or -1 when the file can't be made. */
JNIEXPORT jint JNICALL
Java_com_oblerio_yixin_iot_magitor_Nat_init(JNIEnv *env, jobject thiz, jstring path, jshort channels,
                                            jint sampleRate, jint gain, jint mode, jfloat lpFreq)
{
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    if (recording != NULL) {
        fclose(recording);
    }
    recording = channels > 0 ? fopen(file, "wb") : NULL;
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (recording == NULL) {
        return -1;
    }
    writeInt32(recording, channels);
    writeInt32(recording, sampleRate);
    return 0;
}

/*
 * Appends samples sample times of channels values each (data holds channels * samples values,
 * channel by channel within each time), kept as given within 16 bits. Returns 0, or -1 when no
 * record is started.
 */
JNIEXPORT jint JNICALL
Java_com_oblerio_yixin_iot_magitor_Nat_pushdata(JNIEnv *env, jobject thiz, jintArray data, jint channels,
                                                jint samples, jint gain, jint mode)
{
    jsize count = channels * samples;
    if (recording == NULL || count <= 0 || count > (*env)->GetArrayLength(env, data)) {
        return -1;
    }
    jint *values = (*env)->GetIntArrayElements(env, data, NULL);
    unsigned char *bytes = malloc(2 * (size_t) count);
    for (jsize i = 0; i < count; i++) {
        int value = values[i] > 32767 ? 32767 : values[i] < -32768 ? -32768 : values[i];
        bytes[2 * i] = value & 0xff;
        bytes[2 * i + 1] = (value >> 8) & 0xff;
    }
    (*env)->ReleaseIntArrayElements(env, data, values, JNI_ABORT);
    size_t written = fwrite(bytes, 2, count, recording);
    free(bytes);
    return written == (size_t) count ? 0 : -1;
}

/* Ends the record started by init. */
JNIEXPORT jint JNICALL
Java_com_oblerio_yixin_iot_magitor_Nat_release(JNIEnv *env, jobject thiz)
{
    int result = 0;
    if (recording != NULL) {
        result = fclose(recording) == 0 ? 0 : -1;
        recording = NULL;
    }
    return result;
}

/* Opens the record at path for reading, in place of any opened before. Returns 0, or -1. */
JNIEXPORT jint JNICALL
Java_com_oblerio_yixin_iot_magitor_Nat_rcdOpen(JNIEnv *env, jobject thiz, jstring path)
{
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    unsigned char header[HEADER_BYTES];
    if (record != NULL) {
        fclose(record);
    }
    record = fopen(file, "rb");
    (*env)->ReleaseStringUTFChars(env, path, file);
    recordChannels = 0;
    recordSamples = 0;
    if (record == NULL || fread(header, 1, HEADER_BYTES, record) != HEADER_BYTES
            || (recordChannels = header[0] | header[1] << 8 | header[2] << 16 | header[3] << 24) <= 0) {
        recordChannels = 0;
        return -1;
    }
    fseek(record, 0, SEEK_END);
    recordSamples = (ftell(record) - HEADER_BYTES) / 2 / recordChannels;
    return 0;
}

/* The number of sample times in the opened record (one per channel), 0 when none is open. */
JNIEXPORT jlong JNICALL
Java_com_oblerio_yixin_iot_magitor_Nat_rcdGetSampleCount(JNIEnv *env, jobject thiz)
{
    return recordSamples;
}

/*
 * The first channel's samples from sample start on, count of them or as many as the record
 * holds from there; an empty array outside it.
 */
JNIEXPORT jshortArray JNICALL
Java_com_oblerio_yixin_iot_magitor_Nat_rcdReadData(JNIEnv *env, jobject thiz, jint start, jint count)
{
    long available = start < 0 ? 0 : recordSamples - start;
    jsize length = count < available ? count : available;
    jshortArray result = (*env)->NewShortArray(env, length > 0 ? length : 0);
    if (length <= 0) {
        return result;
    }
    size_t step = 2 * (size_t) recordChannels;
    unsigned char *bytes = malloc(step * length);
    jshort *samples = malloc(sizeof(jshort) * length);
    fseek(record, HEADER_BYTES + (long) step * start, SEEK_SET);
    length = fread(bytes, step, length, record);
    for (jsize i = 0; i < length; i++) {
        samples[i] = (jshort) (bytes[step * i] | bytes[step * i + 1] << 8);
    }
    (*env)->SetShortArrayRegion(env, result, 0, length, samples);
    free(bytes);
    free(samples);
    return result;
}

/*
 * The beats from sample start on, 40 bytes each (the sample index as a 32-bit little-endian integer,
 * then the beat's label): the vendor's beat analysis is not rebuilt, so there are none.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_oblerio_yixin_iot_magitor_Nat_rcdGetQRS(JNIEnv *env, jobject thiz, jint start, jint count)
{
    return (*env)->NewByteArray(env, 0);
}
