/*
 * libsmitengine: the native methods of com.vellatro.mediaeditbase.jni (AudioResampler,
 * PixelTool, MP3Encoder). MP3 encoding goes through Debian's libmp3lame.
 * Built by tools/build-native.sh.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <lame/lame.h>

/* ---------------------------------------------------------------- AudioResampler */

typedef struct {
    int rateIn;
    int rateOut;
    int channels;
    double factor;
} Resampler;

JNIEXPORT jlong JNICALL Java_com_vellatro_mediaeditbase_jni_AudioResampler_initNative(JNIEnv *env, jobject obj,
        jint rateIn, jint rateOut, jint channels) {
    if (rateIn <= 0 || rateOut <= 0) {
        return 0;
    }
    Resampler *r = calloc(1, sizeof(Resampler));
    r->rateIn = rateIn;
    r->rateOut = rateOut;
    /* the data handed in is 16-bit PCM; a count outside 1..8 is read as mono */
    r->channels = (channels >= 1 && channels <= 8) ? channels : 1;
    r->factor = (double) rateOut / (double) rateIn;
    return (jlong) (intptr_t) r;
}

/* Linear interpolation of 16-bit PCM frames; returns the output length in bytes. */
static int resample(double factor, int channels, JNIEnv *env, jobject in, jobject out, jint inLen) {
    int16_t *src = (*env)->GetDirectBufferAddress(env, in);
    int16_t *dst = (*env)->GetDirectBufferAddress(env, out);
    jlong outCapacity = (*env)->GetDirectBufferCapacity(env, out);
    if (src == NULL || dst == NULL || factor <= 0 || inLen <= 0) {
        return 0;
    }
    int inFrames = inLen / (2 * channels);
    int outFrames = (int) (inFrames * factor);
    if ((jlong) outFrames * 2 * channels > outCapacity) {
        outFrames = (int) (outCapacity / (2 * channels));
    }
    for (int i = 0; i < outFrames; i++) {
        double pos = i / factor;
        int index = (int) pos;
        double frac = pos - index;
        int next = index + 1 < inFrames ? index + 1 : index;
        for (int c = 0; c < channels; c++) {
            double a = src[index * channels + c];
            double b = src[next * channels + c];
            dst[i * channels + c] = (int16_t) (a + (b - a) * frac);
        }
    }
    return outFrames * 2 * channels;
}

JNIEXPORT jint JNICALL Java_com_vellatro_mediaeditbase_jni_AudioResampler_resampleNative(JNIEnv *env, jobject obj,
        jdouble factor, jobject in, jobject out, jint inLen) {
    return resample(factor, 1, env, in, out, inLen);
}

JNIEXPORT jint JNICALL Java_com_vellatro_mediaeditbase_jni_AudioResampler_resampleExNative(JNIEnv *env, jobject obj,
        jlong handle, jobject in, jobject out, jint inLen) {
    Resampler *r = (Resampler *) (intptr_t) handle;
    if (r == NULL) {
        return 0;
    }
    return resample(r->factor, r->channels, env, in, out, inLen);
}

JNIEXPORT jdouble JNICALL Java_com_vellatro_mediaeditbase_jni_AudioResampler_getFactorNative(JNIEnv *env, jobject obj,
        jlong handle) {
    Resampler *r = (Resampler *) (intptr_t) handle;
    return r == NULL ? 0 : r->factor;
}

JNIEXPORT void JNICALL Java_com_vellatro_mediaeditbase_jni_AudioResampler_closeNative(JNIEnv *env, jobject obj,
        jlong handle) {
    free((Resampler *) (intptr_t) handle);
}

/* ---------------------------------------------------------------- PixelTool */

static uint8_t clamp(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* BT.601 limited range, as camera NV21 frames use. */
static void rgbToNv21(const uint8_t *rgb, int stride, int rOff, int gOff, int bOff, const jint *argb,
                      jbyte *yuv, int width, int height, int vflip) {
    int frame = width * height;
    for (int y = 0; y < height; y++) {
        int srcRow = vflip ? height - 1 - y : y;
        for (int x = 0; x < width; x++) {
            int r, g, b;
            if (argb != NULL) {
                jint p = argb[srcRow * width + x];
                r = (p >> 16) & 0xFF;
                g = (p >> 8) & 0xFF;
                b = p & 0xFF;
            } else {
                const uint8_t *p = rgb + (srcRow * width + x) * stride;
                r = p[rOff];
                g = p[gOff];
                b = p[bOff];
            }
            yuv[y * width + x] = (jbyte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            if ((y & 1) == 0 && (x & 1) == 0) {
                int uvIndex = frame + (y / 2) * width + x;
                yuv[uvIndex] = (jbyte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);     /* V */
                yuv[uvIndex + 1] = (jbyte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128); /* U */
            }
        }
    }
}

JNIEXPORT void JNICALL Java_com_vellatro_mediaeditbase_jni_PixelTool_argb8888ToNV21Native(JNIEnv *env, jclass cls,
        jintArray argbPixels, jbyteArray yuv21, jint width, jint height, jboolean vflip) {
    jint *argb = (*env)->GetIntArrayElements(env, argbPixels, NULL);
    jbyte *yuv = (*env)->GetByteArrayElements(env, yuv21, NULL);
    rgbToNv21(NULL, 0, 0, 0, 0, argb, yuv, width, height, vflip);
    (*env)->ReleaseByteArrayElements(env, yuv21, yuv, 0);
    (*env)->ReleaseIntArrayElements(env, argbPixels, argb, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_vellatro_mediaeditbase_jni_PixelTool_rgb888ToNV21Native(JNIEnv *env, jclass cls,
        jbyteArray rgbPixels, jbyteArray yuv21, jint width, jint height, jboolean vflip) {
    jbyte *rgb = (*env)->GetByteArrayElements(env, rgbPixels, NULL);
    jbyte *yuv = (*env)->GetByteArrayElements(env, yuv21, NULL);
    rgbToNv21((const uint8_t *) rgb, 3, 0, 1, 2, NULL, yuv, width, height, vflip);
    (*env)->ReleaseByteArrayElements(env, yuv21, yuv, 0);
    (*env)->ReleaseByteArrayElements(env, rgbPixels, rgb, JNI_ABORT);
}

/* NV21 to 32-bit pixels; bgr swaps red and blue (for byte-order RGBA textures). */
static void nv21ToPixels(JNIEnv *env, jbyteArray yuvArray, jint width, jint height, jintArray out, int bgr) {
    jbyte *yuv = (*env)->GetByteArrayElements(env, yuvArray, NULL);
    jint *pixels = (*env)->GetIntArrayElements(env, out, NULL);
    int frame = width * height;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            int Y = ((uint8_t) yuv[y * width + x]) - 16;
            int uvIndex = frame + (y / 2) * width + (x & ~1);
            int V = ((uint8_t) yuv[uvIndex]) - 128;
            int U = ((uint8_t) yuv[uvIndex + 1]) - 128;
            if (Y < 0) {
                Y = 0;
            }
            int r = clamp((298 * Y + 409 * V + 128) >> 8);
            int g = clamp((298 * Y - 100 * U - 208 * V + 128) >> 8);
            int b = clamp((298 * Y + 516 * U + 128) >> 8);
            pixels[y * width + x] = bgr ? (jint) (0xFF000000u | (b << 16) | (g << 8) | r)
                                        : (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
        }
    }
    (*env)->ReleaseIntArrayElements(env, out, pixels, 0);
    (*env)->ReleaseByteArrayElements(env, yuvArray, yuv, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_vellatro_mediaeditbase_jni_PixelTool_yuvtoBGR(JNIEnv *env, jclass cls,
        jbyteArray yuv, jint width, jint height, jintArray argb) {
    nv21ToPixels(env, yuv, width, height, argb, 1);
}

JNIEXPORT void JNICALL Java_com_vellatro_mediaeditbase_jni_PixelTool_yuvtoRGB(JNIEnv *env, jclass cls,
        jbyteArray yuv, jint width, jint height, jintArray argb) {
    nv21ToPixels(env, yuv, width, height, argb, 0);
}

/* ---------------------------------------------------------------- MP3Encoder */

static lame_global_flags *encoderOf(JNIEnv *env, jobject obj) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID field = (*env)->GetFieldID(env, cls, "nativeHandle", "J");
    return (lame_global_flags *) (intptr_t) (*env)->GetLongField(env, obj, field);
}

static void setEncoder(JNIEnv *env, jobject obj, lame_global_flags *gf) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID field = (*env)->GetFieldID(env, cls, "nativeHandle", "J");
    (*env)->SetLongField(env, obj, field, (jlong) (intptr_t) gf);
}

JNIEXPORT void JNICALL Java_com_vellatro_mediaeditbase_jni_MP3Encoder_init(JNIEnv *env, jobject obj,
        jint sampleRate, jint channels, jint bitRate, jint quality) {
    lame_global_flags *gf = lame_init();
    lame_set_in_samplerate(gf, sampleRate);
    lame_set_out_samplerate(gf, sampleRate);
    lame_set_num_channels(gf, channels);
    /* callers pass bits per second; lame takes kilobits */
    lame_set_brate(gf, bitRate >= 1000 ? bitRate / 1000 : bitRate);
    lame_set_quality(gf, quality);
    lame_init_params(gf);
    setEncoder(env, obj, gf);
}

/* samples counts every short of buffer_l; with two channels the shorts are interleaved. */
JNIEXPORT jint JNICALL Java_com_vellatro_mediaeditbase_jni_MP3Encoder_encode(JNIEnv *env, jobject obj,
        jshortArray bufferL, jbyteArray mp3buf, jint samples) {
    lame_global_flags *gf = encoderOf(env, obj);
    if (gf == NULL) {
        return -1;
    }
    jshort *pcm = (*env)->GetShortArrayElements(env, bufferL, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int outSize = (*env)->GetArrayLength(env, mp3buf);
    int written;
    if (lame_get_num_channels(gf) == 2) {
        written = lame_encode_buffer_interleaved(gf, pcm, samples / 2, (unsigned char *) out, outSize);
    } else {
        written = lame_encode_buffer(gf, pcm, pcm, samples, (unsigned char *) out, outSize);
    }
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    (*env)->ReleaseShortArrayElements(env, bufferL, pcm, JNI_ABORT);
    return written;
}

JNIEXPORT jint JNICALL Java_com_vellatro_mediaeditbase_jni_MP3Encoder_flush(JNIEnv *env, jobject obj, jbyteArray mp3buf) {
    lame_global_flags *gf = encoderOf(env, obj);
    if (gf == NULL) {
        return -1;
    }
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int written = lame_encode_flush(gf, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return written;
}

JNIEXPORT void JNICALL Java_com_vellatro_mediaeditbase_jni_MP3Encoder_close(JNIEnv *env, jobject obj) {
    lame_global_flags *gf = encoderOf(env, obj);
    if (gf != NULL) {
        lame_close(gf);
        setEncoder(env, obj, NULL);
    }
}
