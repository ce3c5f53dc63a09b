package com.vellatro.mediaeditbase.jni;

/**
 * Provide bitmap pixel transform for different pixel format.
 */
public class PixelTool {
    static {
        System.loadLibrary("smitengine");
    }

    /**
     * Translate argb8888 pixel into yuv21
     *
     * @param argbPixels  int array for store pixel
     * @param yuv21  byte array for store yuv21 pixel
     * @param width  pixel width
     * @param height  pixel height
     * @param isVflip  vertical flip or not
     */
    public static void argb8888ToNV21(int[] argbPixels, byte[] yuv21, int width, int height, boolean isVflip) {
        // yuv21 must hold width*height*3/2 bytes for NV21. For example, 4x2 pixels need 12 bytes.
        argb8888ToNV21Native(argbPixels, yuv21, width, height, isVflip);
    }

    /**
     * Translate rgb888 pixel into yuv21
     *
     * @param rgb888   byte array for store rgb888 pixel
     * @param yuv21  byte array for store yuv21 pixel
     * @param width  pixel width
     * @param height  pixel height
     * @param isVflip  vertical flip or not
     */
    public static void rgb888ToNV21(byte[] rgb888, byte[] yuv21, int width, int height, boolean isVflip) {
        // rgb888 holds 3 bytes per pixel, so it needs width*height*3 bytes.
        rgb888ToNV21Native(rgb888, yuv21, width, height, isVflip);
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Please use #argb8888ToNV21 instead.
     */
    public static native void argb8888ToNV21Native(int[] argbPixels, byte[] yuv21, int width, int height, boolean isVFlip);

    /**
     * Please use #rgb888ToNV21 instead.
     */
    public static native void rgb888ToNV21Native(byte[] rgbPixels, byte[] yuv21, int width, int height, boolean isVFlip);

    /**
     * These take NV21 bytes in and fill argbPixels with width*height ints.
     */
    public static native void yuvtoBGR(byte[] yuv21, int width, int height, int[] argbPixels);
    public static native void yuvtoRGB(byte[] yuv21, int width, int height, int[] argbPixels);
}
