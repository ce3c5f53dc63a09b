/*
 * A lazily created singleton bound to the application from Utils.getApp(), answering the package
 * name, version code and name, and the channel meta-data. Failed lookups give 0 or an empty string
 * instead of throwing. getVersionCode and getVersionName share getPackageInfo and map its null to
 * those defaults.
 */
package com.dorbefen.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

/**
 * Package name, version and channel of the running app.
 */
public class PackageUtil {

    private static PackageUtil instance;

    private final Context context;

    private PackageUtil(Context context) {
        this.context = context;
    }

    public static synchronized PackageUtil getInstance() {
        if (instance == null) {
            // Created on first use and then kept; the method is synchronized so that all threads
            // share one instance.
            instance = new PackageUtil(Utils.getApp());
        }
        return instance;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest, "" without it.
     */
    public String getChannelName() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // String.valueOf also turns a numeric meta-data value into text.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only printed, and the method falls through to the empty string.
            e.printStackTrace();
        }
        return "";
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flag 0 asks only for the basic package info, which is enough for the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
