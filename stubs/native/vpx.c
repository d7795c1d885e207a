/*
 * Stand-in for libvpx.so with the JNI side of codec.VpxEncoder and codec.VpxDecoder (VP8), loaded by
 * codec.Codec with System.loadLibrary("vpx"). No encoding happens: the "encoded" frame is the raw NV21
 * frame unchanged and the decoder gives back its input. The stream carries no frame size, so the
 * decoder reports the resolution the last encoder in this process was given when a frame has that
 * size (the stand-in relay party sends our own frames back), else 0.
 */
#include <string.h>
#include "handles.h"

#define MAX_FRAME (640 * 480 * 3 / 2)

typedef struct {
    int width, height, frame_rate, bit_rate;
    int open;
    unsigned char *pending;   /* the last frame given to encode(), until getEncodedData takes it */
    int pending_len;
    int pending_cap;
} vpx_encoder;

typedef struct {
    int open;
    int width, height;
} vpx_decoder;

static jfieldID encoder_field;
static jfieldID decoder_field;
static volatile int last_width, last_height;

/* ---- codec.VpxEncoder ---- */

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxEncoder_init(JNIEnv *env, jclass clazz, jstring key) {
    encoder_field = context_field(env, clazz, key);
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxEncoder_create(JNIEnv *env, jobject thiz) {
    vpx_encoder *e = calloc(1, sizeof(vpx_encoder));
    e->width = 320;
    e->height = 240;
    object_attach(env, thiz, encoder_field, e);
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxEncoder_setResolution(JNIEnv *env, jobject thiz, jint w, jint h) {
    vpx_encoder *e = object_of(env, thiz, encoder_field);
    if (e) {
        e->width = w;
        e->height = h;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxEncoder_setFrameRate(JNIEnv *env, jobject thiz, jint rate) {
    vpx_encoder *e = object_of(env, thiz, encoder_field);
    if (e) {
        e->frame_rate = rate;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxEncoder_setBitRate(JNIEnv *env, jobject thiz, jint rate) {
    vpx_encoder *e = object_of(env, thiz, encoder_field);
    if (e) {
        e->bit_rate = rate;
    }
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxEncoder_open(JNIEnv *env, jobject thiz) {
    vpx_encoder *e = object_of(env, thiz, encoder_field);
    if (!e || e->width <= 0 || e->height <= 0) {
        return -1;
    }
    e->pending_cap = e->width * e->height * 3 / 2;
    e->pending = malloc(e->pending_cap);
    e->pending_len = 0;
    e->open = 1;
    last_width = e->width;
    last_height = e->height;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxEncoder_getMaxOutBuffSize(JNIEnv *env, jobject thiz) {
    vpx_encoder *e = object_of(env, thiz, encoder_field);
    return e ? e->width * e->height * 3 / 2 : 0;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxEncoder_encode(JNIEnv *env, jobject thiz, jbyteArray frame, jint len) {
    vpx_encoder *e = object_of(env, thiz, encoder_field);
    if (!e || !e->open || len <= 0) {
        return -1;
    }
    if (len > e->pending_cap) {
        len = e->pending_cap;
    }
    (*env)->GetByteArrayRegion(env, frame, 0, len, (jbyte *) e->pending);
    e->pending_len = len;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxEncoder_getEncodedData(JNIEnv *env, jobject thiz, jbyteArray data, jint size) {
    vpx_encoder *e = object_of(env, thiz, encoder_field);
    int n;
    if (!e || e->pending_len <= 0) {
        return 0;
    }
    n = e->pending_len < size ? e->pending_len : size;
    (*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *) e->pending);
    e->pending_len = 0;
    return n;
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxEncoder_close(JNIEnv *env, jobject thiz) {
    vpx_encoder *e = object_of(env, thiz, encoder_field);
    if (e && e->open) {
        free(e->pending);
        e->pending = NULL;
        e->pending_len = 0;
        e->open = 0;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxEncoder_release(JNIEnv *env, jobject thiz) {
    vpx_encoder *e = object_detach(env, thiz, encoder_field);
    if (e) {
        free(e->pending);
        free(e);
    }
}

/* ---- codec.VpxDecoder ---- */

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxDecoder_init(JNIEnv *env, jclass clazz, jstring key) {
    decoder_field = context_field(env, clazz, key);
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxDecoder_create(JNIEnv *env, jobject thiz) {
    object_attach(env, thiz, decoder_field, calloc(1, sizeof(vpx_decoder)));
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxDecoder_open(JNIEnv *env, jobject thiz) {
    vpx_decoder *d = object_of(env, thiz, decoder_field);
    if (!d) {
        return -1;
    }
    d->open = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxDecoder_getMaxInBuffSize(JNIEnv *env, jobject thiz) {
    return MAX_FRAME;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxDecoder_getMaxOutBuffSize(JNIEnv *env, jobject thiz) {
    return MAX_FRAME;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxDecoder_decode(JNIEnv *env, jobject thiz, jbyteArray in, jint in_size,
                                                               jbyteArray out, jint out_size) {
    vpx_decoder *d = object_of(env, thiz, decoder_field);
    jbyte *src;
    int n;
    if (!d || !d->open || in_size <= 0) {
        return -1;
    }
    n = in_size < out_size ? in_size : out_size;
    src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    if (last_width * last_height * 3 / 2 == n) {
        d->width = last_width;
        d->height = last_height;
    } else {
        d->width = 0;
        d->height = 0;
    }
    return n;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxDecoder_getWidth(JNIEnv *env, jobject thiz) {
    vpx_decoder *d = object_of(env, thiz, decoder_field);
    return d ? d->width : 0;
}

JNIEXPORT jint JNICALL Java_com_welvidex_codec_VpxDecoder_getHeight(JNIEnv *env, jobject thiz) {
    vpx_decoder *d = object_of(env, thiz, decoder_field);
    return d ? d->height : 0;
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxDecoder_close(JNIEnv *env, jobject thiz) {
    vpx_decoder *d = object_of(env, thiz, decoder_field);
    if (d) {
        d->open = 0;
    }
}

JNIEXPORT void JNICALL Java_com_welvidex_codec_VpxDecoder_release(JNIEnv *env, jobject thiz) {
    free(object_detach(env, thiz, decoder_field));
}
