package org.wysaid.thl_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.wysaid.nativePort.CGENativeLibrary;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images a filter config names from the app's assets; null when an asset is missing.
 */
public class LoadAssetsImageCallback implements CGENativeLibrary.LoadImageCallback {
    private final Context context;

    public LoadAssetsImageCallback(Context context) {
        this.context = context;
    }

    /**
     * The name is a path under the assets root. A missing asset gives null, and so can data
     * BitmapFactory cannot decode.
     */
    @Override
    public Bitmap loadImage(String name, Object arg) {
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream is = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void loadImageOK(Bitmap bmp, Object arg) {
        // The bitmap is recycled once the native side reports it loaded; no caller may use it
        // after this.
        bmp.recycle();
    }
}
