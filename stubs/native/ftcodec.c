/*
 * Stand-in for libftcodec.so, the project's own codec library, here with the JNI side of
 * codec.OPUSEncoder and codec.OPUSDecoder (loaded by codec.Codec with System.loadLibrary("ftcodec")).
 * No Opus coding happens: an "encoded" frame is the raw 16-bit PCM frame unchanged, and decoding gives
 * back its input. As AudioEncoder2 calls encode(raw, 0, out, 0, out.length), the 2nd and 4th
 * arguments are offsets, the input is one frame (2 * channels * frameSize bytes) and the 5th argument
 * is the room in the output.
 */
#include <string.h>
#include "handles.h"

#define OPUS_BAD_ARG (-1)
#define OPUS_BUFFER_TOO_SMALL (-2)

typedef struct {
    int sample_rate, channels, frame_size, bit_rate;
    int open;
} opus_state;

static jfieldID encoder_field;
static jfieldID decoder_field;

static opus_state *new_state(void) {
    opus_state *s = calloc(1, sizeof(opus_state));
    s->sample_rate = 16000;
    s->channels = 1;
    s->frame_size = 320;
    return s;
}

/* ---- codec.OPUSEncoder ---- */

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSEncoder_init(JNIEnv *env, jclass clazz, jstring key) {
    encoder_field = context_field(env, clazz, key);
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSEncoder_create(JNIEnv *env, jobject thiz) {
    object_attach(env, thiz, encoder_field, new_state());
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSEncoder_setSampleRate(JNIEnv *env, jobject thiz, jint v) {
    opus_state *s = object_of(env, thiz, encoder_field);
    if (s) {
        s->sample_rate = v;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSEncoder_setChannels(JNIEnv *env, jobject thiz, jint v) {
    opus_state *s = object_of(env, thiz, encoder_field);
    if (s) {
        s->channels = v;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSEncoder_setFrameSize(JNIEnv *env, jobject thiz, jint v) {
    opus_state *s = object_of(env, thiz, encoder_field);
    if (s) {
        s->frame_size = v;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSEncoder_setBitRate(JNIEnv *env, jobject thiz, jint v) {
    opus_state *s = object_of(env, thiz, encoder_field);
    if (s) {
        s->bit_rate = v;
    }
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_OPUSEncoder_open(JNIEnv *env, jobject thiz) {
    opus_state *s = object_of(env, thiz, encoder_field);
    if (!s || s->channels < 1 || s->channels > 2 || s->frame_size <= 0) {
        return OPUS_BAD_ARG;
    }
    s->open = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_OPUSEncoder_encode(JNIEnv *env, jobject thiz, jbyteArray in, jint in_off,
                                                                jbyteArray out, jint out_off, jint out_room) {
    opus_state *s = object_of(env, thiz, encoder_field);
    int n;
    jbyte *src;
    if (!s || !s->open) {
        return OPUS_BAD_ARG;
    }
    n = 2 * s->channels * s->frame_size;
    if (in_off + n > (*env)->GetArrayLength(env, in)) {
        return OPUS_BAD_ARG;
    }
    if (n > out_room || out_off + n > (*env)->GetArrayLength(env, out)) {
        return OPUS_BUFFER_TOO_SMALL;
    }
    src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, out_off, n, src + in_off);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return n;
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSEncoder_close(JNIEnv *env, jobject thiz) {
    opus_state *s = object_of(env, thiz, encoder_field);
    if (s) {
        s->open = 0;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSEncoder_release(JNIEnv *env, jobject thiz) {
    free(object_detach(env, thiz, encoder_field));
}

/* ---- codec.OPUSDecoder ---- */

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSDecoder_init(JNIEnv *env, jclass clazz, jstring key) {
    decoder_field = context_field(env, clazz, key);
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSDecoder_create(JNIEnv *env, jobject thiz) {
    object_attach(env, thiz, decoder_field, new_state());
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSDecoder_setChannels(JNIEnv *env, jobject thiz, jint v) {
    opus_state *s = object_of(env, thiz, decoder_field);
    if (s) {
        s->channels = v;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSDecoder_setFrameSize(JNIEnv *env, jobject thiz, jint v) {
    opus_state *s = object_of(env, thiz, decoder_field);
    if (s) {
        s->frame_size = v;
    }
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_OPUSDecoder_open(JNIEnv *env, jobject thiz, jint sample_rate) {
    opus_state *s = object_of(env, thiz, decoder_field);
    if (!s || sample_rate <= 0 || s->channels < 1 || s->channels > 2) {
        return OPUS_BAD_ARG;
    }
    s->sample_rate = sample_rate;
    s->open = 1;
    return 0;
}

/* option (decode FEC in the real decoder) changes nothing here. */
JNIEXPORT jint JNICALL Java_com_welvidex_codec_OPUSDecoder_decode(JNIEnv *env, jobject thiz, jbyteArray in, jint in_size,
                                                                jint option, jbyteArray out, jint out_size) {
    opus_state *s = object_of(env, thiz, decoder_field);
    jbyte *src;
    if (!s || !s->open || in_size <= 0) {
        return OPUS_BAD_ARG;
    }
    if (in_size > out_size) {
        return OPUS_BUFFER_TOO_SMALL;
    }
    src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, in_size, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return in_size;
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSDecoder_close(JNIEnv *env, jobject thiz) {
    opus_state *s = object_of(env, thiz, decoder_field);
    if (s) {
        s->open = 0;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_OPUSDecoder_release(JNIEnv *env, jobject thiz) {
    free(object_detach(env, thiz, decoder_field));
}
