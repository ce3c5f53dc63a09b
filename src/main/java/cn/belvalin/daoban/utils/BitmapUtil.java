package cn.belvalin.daoban.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Merges the watermark overlay onto a photo and writes bitmaps to files.
 */
public class BitmapUtil {

    /**
     * The overlay is stretched over the whole photo; the photo keeps its size.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap foreground) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(foreground, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    /**
     * Writes the bitmap as PNG or JPEG after the path's suffix.
     */
    public static void saveFile(String path, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(FileUtils.getFileCompressFormat(path), 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
