package com.green.mainlibrary.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class BitmapUtils {

    /**
     * Has the media scanner add the saved file to the gallery.
     */
    public static void add2Album(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
