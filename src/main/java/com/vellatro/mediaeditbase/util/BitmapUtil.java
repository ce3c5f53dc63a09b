/*
 * Android Bitmap helpers for 90-degree rotation, matrix-based scaling or transforming, and saving
 * to a file path. Each method delegates to the shared InnerUtil.getInstance() object. The
 * overloads that take a result bitmap pass it on with the source, so any reuse of that bitmap is
 * settled by the internal method.
 */
package com.vellatro.mediaeditbase.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {
    public static Bitmap get90RotateBitmap(Bitmap source, int rotateTimes) {
        return InnerUtil.getInstance().get90RotateBitmapInternal(source, rotateTimes);
    }

    public static Bitmap get90RotateBitmap(Bitmap source, Bitmap result, int rotateTimes) {
        return InnerUtil.getInstance().get90RotateBitmapInternal(source, result, rotateTimes);
    }

    public static Bitmap getScaleBitmap(Bitmap source, Bitmap result, Matrix matrix, float scale, boolean clearBackground, boolean filter) {
        return InnerUtil.getInstance().getScaleBitmapInternal(source, result, matrix, scale, clearBackground, filter);
    }

    public static Bitmap getTransformBitmap(Bitmap bmp, Bitmap retBitmap, Matrix matrix, boolean clearBackground, boolean filter) {
        return InnerUtil.getInstance().getTransformBitmapInternal(bmp, retBitmap, matrix, clearBackground, filter);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Saves at quality 100, exactly as the three-argument overload does when given 100.
        return InnerUtil.getInstance().saveBitmapInternal(bitmap, path, 100);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        return InnerUtil.getInstance().saveBitmapInternal(bitmap, path, quality);
    }
}
