/*
 * Reads the app's package name and a channel string from the manifest's application meta-data.
 */
package com.dorbefen.fh_advertlibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Fhad_PackageUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 读取清单 application 下 meta-data 的渠道名，没有时返回 null
     */
    public static String getChannelName(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return null;
            Object value = info.metaData.get(key);
            // String.valueOf also turns a numeric meta-data value into text; a missing key or an
            // unknown package gives null, not an empty string.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
