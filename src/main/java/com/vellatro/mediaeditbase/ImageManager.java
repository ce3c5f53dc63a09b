/*
 * Decodes picture files into bitmaps on one shared background thread and reports each outcome on
 * the main thread. The singleton owns a single-thread executor, so requests are decoded one at a
 * time in the order loadImage is called, and a main-looper Handler carries each result back. The
 * caller's loadImageObj travels unchanged to the listener so it can tell requests apart.
 */
package com.vellatro.mediaeditbase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes pictures off the main thread and answers on it.
 */
public class ImageManager {

    public interface OnImageStateChangeListener {
        void onDecodeSuccess(String imagePath, Bitmap bitmap, Bitmap thumbnail, Object loadImageObj);

        void onDecodeFail(String imagePath, String err, Object loadImageObj);
    }

    /**
     * Side in pixels of the square thumbnail, which ThumbnailUtils scales and cuts from the centre
     * of the bitmap.
     */
    private static final int THUMBNAIL_SIZE = 200;
    private static ImageManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily under the class lock, so concurrent first callers share one instance.
     */
    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    /**
     * Returns false when the path names no file. Otherwise the picture is decoded on a worker and
     * the listener hears the bitmap (and a square thumbnail when withThumbnail) or the failure.
     */
    public boolean loadImage(final String imagePath, final boolean withThumbnail, final Object loadImageObj,
                             final OnImageStateChangeListener listener) {
        // Checked at call time only: a file removed or unreadable by the time the worker runs
        // reaches onDecodeFail instead.
        if (imagePath == null || !new File(imagePath).isFile()) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                // No thumbnail is made when decoding failed, since decodeFile returns null then.
                final Bitmap thumbnail = bitmap != null && withThumbnail
                        ? ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The decode still runs when the listener is null; only the report is
                        // dropped.
                        if (listener == null) {
                            return;
                        }
                        if (bitmap != null) {
                            listener.onDecodeSuccess(imagePath, bitmap, thumbnail, loadImageObj);
                        } else {
                            listener.onDecodeFail(imagePath, "decode failed: " + imagePath, loadImageObj);
                        }
                    }
                });
            }
        });
        return true;
    }
}
