/*
 * FileProvider subclass whose authority is the app package name plus .downloadProvider, used by
 * installApk for APK Uris.
 */
package com.green.mainlibrary.ad_banner;

import android.content.Context;

import androidx.core.content.FileProvider;

public class DownloadProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() +".downloadProvider";
    }
}
