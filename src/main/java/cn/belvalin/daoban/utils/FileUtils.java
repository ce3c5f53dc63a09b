/*
 * File helpers: app folders on external storage and in the pictures directory, the cache location,
 * an image format chosen from a file suffix, and an MD5 check of a file's contents.
 */
package cn.belvalin.daoban.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {
    /**
     * mkdir creates only the last folder level, and the path is returned even when creation fails.
     */
    public static String getDirPath() {
        String dirPath = Environment.getExternalStorageDirectory() + "/fanghe";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getPath();
    }

    public static Bitmap.CompressFormat getFileCompressFormat(String path) {
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole path
        // is compared. The match is case-sensitive: "x.png" gives PNG, while "x.PNG" and "x.jpg"
        // give JPEG.
        String name = path.substring(path.lastIndexOf(".") + 1);
        if ("png".equals(name)) {
            return Bitmap.CompressFormat.PNG;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    public static String getFileSuffix(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }

    public static  String getDiskCachePath(Context context) {
        // The external cache is used when storage is mounted or cannot be removed; otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            return context.getExternalCacheDir().getAbsolutePath();
        } else {
            return context.getCacheDir().getPath();
        }
    }

    public static  String getOutputMediaFile() {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fangHe");
        // Returns null only if the folder is missing and mkdirs cannot create it.
        if (!f.exists() && !f.mkdirs()) {
            return null;
        }
        return f.getPath();
    }

    /**
     * An empty expected hash counts as a match. Otherwise the file is hashed in 1024-byte chunks
     * and compared with a lowercase hex string, so an uppercase expected hash fails. Any read or
     * digest error returns false.
     */
    public static  boolean checkFileMd5(String filePath, String fileMd5) {
        if (TextUtils.isEmpty(fileMd5)) {
            return true;
        }
        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(filePath);
            while (-1 != (len = in.read(buffer, 0, buffer.length))) {
                digest.update(buffer, 0, len);
            }
            in.close();
            // BigInteger drops leading zeros, so the hex form is padded back to 32 digits.
            String resultMd5 = String.format("%032x", new BigInteger(1, digest.digest()));
            if (TextUtils.equals(fileMd5, resultMd5)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
