/*
 * Resolves and creates the app's storage directories, using external storage when it is mounted
 * and app-private storage otherwise. init must run first with the application context, which the
 * path methods read through appContext. getDir and getDownloadFile build on getBaseDir. Each
 * directory method creates its folder on demand and returns null when creation fails, so callers
 * must check for null.
 */
package com.dorbefen.commonframe.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * APP 目录初始化/管理
 */
public class AppFileConfig {
    /**
     * Null until init runs; getCacheFile, getDiskCachePath and the app-storage fallbacks all
     * dereference it.
     */
    private static Context appContext;

    //根目录
    public static String rootName = "fanghenet";

    private AppFileConfig() {
    }

    /**
     * 需在 APP 的 Application 中调用
     *
     * @param context ApplicationContext
     */
    public static void init(Context context) {
        appContext = context;
    }

    /**
     * 获取Cache缓存
     */
    public static File getCacheFile() {
        File file = new File(appContext.getFilesDir() + File.separator + "/cache");
        if (!file.exists()) {//文件夹是否存在
            if (!file.mkdirs()) {//创建文件夹失败返回
                return null;
            }
        }
        return file;
    }


    /**
     * 获取磁盘缓存路径
     * 如果有SD卡使用SD卡
     * 没有SD卡使用cache目录
     */
    public static String getDiskCachePath() {
        // The external cache is used when storage is mounted or when it is built in and not
        // removable; only a removable, unmounted card falls back to the internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return appContext.getExternalCacheDir().getAbsolutePath();
        } else {
            return appContext.getCacheDir().getPath();
        }
    }

    /**
     * 获取下载目录
     *
     * @return 下载目录
     */
    public static File getDownloadFile() {
        return getDir("download");
    }

    /**
     * 获取项目默认目录下以指定名称命名的目录
     *
     * @return 目录文件，注意，这里可能返回 null,请使用者自行判断
     */
    public static File getDir(String dir) {
        File dirFile = getBaseDir();
        if (null == dirFile) {
            return null;
        }
        // Example: getDir("download") yields the base directory plus /download, created if absent.
        File fileDir = new File(dirFile.getPath() + File.separator + dir);
        if (!fileDir.exists()) {//文件夹是否存在
            if (!fileDir.mkdirs()) {//创建文件夹失败返回
                return null;
            }
        }
        return fileDir;
    }

    /**
     * 获取项目默认目录
     *
     * @return The default storage root.
     */
    public static File getBaseDir() {
        File FILES_DIR;
        // Uses a folder named rootName at the external storage root when mounted, otherwise
        // Context.getDir, which gives a private directory under the app's data.
        if (existsSdcard()) {
            FILES_DIR = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + rootName);
        } else {
            FILES_DIR = appContext.getDir(rootName, Context.MODE_PRIVATE);
        }
        if (!FILES_DIR.exists()) {
            //创建失败返回
            if (!FILES_DIR.mkdirs()) {
                return null;
            }
        }
        return FILES_DIR;
    }

    /**
     * 获取系统拍照的图片存放文件夹目录
     *
     * @return The default storage root.
     */
    public static File getMediaFile() {
        File FILES_DIR;
        if (existsSdcard()) {
            // This local rootName shadows the static field, so the camera folder does not depend
            // on it.
            String rootName = "/DCIM/Camera";
            FILES_DIR = new File(Environment.getExternalStorageDirectory() + rootName);
        } else {
            FILES_DIR = appContext.getFilesDir();
        }
        if (!FILES_DIR.exists()) {
            //创建失败返回
            if (!FILES_DIR.mkdirs()) {
                return null;
            }
        }
        return FILES_DIR;
    }

    /**
     * 判断是否存在SD卡
     *
     * @return true 有SD卡，false没有
     */
    private static Boolean existsSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }
}
