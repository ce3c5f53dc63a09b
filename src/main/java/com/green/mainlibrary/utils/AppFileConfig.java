/*
 * Resolves app directories under a root folder named by rootName and creates them on demand.
 * getBaseDir picks external storage when it is mounted and otherwise an internal app directory
 * taken from the stored context. getDir builds a subfolder under that base, and getDownloadFile
 * and getMediaFile call it with fixed names. A null result means a directory could neither be
 * found nor created.
 */
package com.green.mainlibrary.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppFileConfig {
    private AppFileConfig() {
    }

    /**
     * Stays "fanghe" unless the two-argument init replaces it; lookups made afterwards use the new
     * name.
     */
    private static String rootName = "fanghe";
    /**
     * Read only when no card is mounted, so init must run first or getBaseDir fails on a null
     * context.
     */
    private static Context appContext;

    public static void init(Context appContext) {
        AppFileConfig.appContext = appContext;
    }

    public static void init(Context appContext, String rootName) {
        AppFileConfig.appContext = appContext;
        AppFileConfig.rootName = rootName;
    }

    /**
     * 获取程序的缓存目录
     *
     * @param context Context
     * @return cache file
     */
    public static File getCacheFile(Context context) {
        // Uses the caller's context and ignores rootName and the stored context.
        return context.getCacheDir();
    }

    /**
     * 获取文件下载目录
     *
     * @return DownloadFile
     */
    public static File getDownloadFile() {
        return getDir("download");
    }

    /**
     * 获取媒体文件目录
     *
     * @return MediaFile
     */
    public static File getMediaFile() {
        return getDir("media");
    }

    /**
     * 获取其他自定义的子目录
     *
     * @param dirName 该目录的名字
     * @return 创建成功返回创建的File，创建失败返回null
     */
    public static File getDir(String dirName) {
        File baseDir = getBaseDir();
        if (baseDir == null) return null;
        // Example: with rootName "fanghe" and a mounted card, getDir("media") gives the external
        // storage root plus /fanghe/media.
        File file = new File(baseDir.getPath() + File.separator + dirName);
        // exists is tested first so an existing path is returned without calling mkdirs, which
        // also creates any missing parents.
        if (file.exists() || file.mkdirs()) {
            return file;// 文件可以获取或文件创建成功则返回文件地址
        } else {
            return null;// 文件不存在且创建失败则返回null
        }
    }

    /**
     * 获取程序文件的基础目录(SD卡存在时则默认在sd卡上创建,不存在时在应用内部创建)
     *
     * @return baseFile
     */
    private static File getBaseDir() {
        File baseFile;
        if (existsSdcard()) {// 如果SD卡存在，则获取跟目录
            baseFile = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + rootName);
        } else {//否则创建在应用内部
            // Context.getDir creates this private directory if needed; Android prefixes its name
            // with "app_".
            baseFile = appContext.getDir(rootName, Context.MODE_PRIVATE);
        }
        if (baseFile.exists() || baseFile.mkdirs()) {
            return baseFile;
        } else {
            return null;
        }
    }

    /**
     * 判断SD卡是否存在
     *
     * @return true:sd卡存在 false:sd卡不存在
     */
    private static Boolean existsSdcard() {
        // Only MEDIA_MOUNTED counts, so a card mounted read-only is treated as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
