package com.green.mainlibrary.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The public DCIM folder, made if it is missing.
     */
    public static String getDCIMPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
