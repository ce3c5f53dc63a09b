/*
 * Sums or empties the files under both the internal and the external cache folders; the two
 * folders themselves are kept.
 */
package com.dorbefen.commonframe.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
public class CacheDataUtils {

    /**
     * @return the size of both caches in MB, two decimals
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // For example, 1,572,864 bytes is 1.5 MB and is returned as "1.50".
        return new BigDecimal(size / 1024.0 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        // A null or missing folder, such as an absent external cache, counts as 0 bytes.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) return;
        File[] children = dir.listFiles();
        // listFiles gives null when dir is not a readable folder, and that ends the walk there.
        if (children == null) return;
        for (File child : children) {
            // Children are emptied first because File.delete only removes an empty folder.
            if (child.isDirectory()) deleteContents(child);
            child.delete();
        }
    }
}
