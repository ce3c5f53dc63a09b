/*
 * Static lookups on the running application, reached through BaseApplication.getContext(). A
 * failed lookup gives 0 or an empty string instead of throwing.
 */
package com.green.mainlibrary.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.green.mainlibrary.app.BaseApplication;

/**
 * Package name, version code and a manifest channel of the running app.
 */
public class PackageUtil {

    public static String getPackageName() {
        return BaseApplication.getContext().getPackageName();
    }

    public static int getVersionCode() {
        Context context = BaseApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package manager cannot find the app's own package.
            return 0;
        }
    }

    /**
     * The manifest meta-data named key, "" without it.
     */
    public static String getChannelName(String key) {
        Context context = BaseApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf also turns a numeric value into text; unlike
                // Fhad_PackageUtil.getChannelName, a missing key gives "" rather than null.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
