/*
 * Helpers that hand a downloaded APK to the system installer, check whether a package is
 * installed, launch an app by package name, and read the package name from an APK file. Each
 * method reports failure through its return value, false or an empty string, instead of throwing.
 */
package com.green.mainlibrary.ad_banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class ApplicationUtil {
    private static final String TAG = "ApplicationUtil";

    public static boolean installApk(Context context, String apkPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The new-task flag lets this method start the installer from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            File file = new File(apkPath);
            Uri fileUri;
            // From Android N on, a file Uri passed to another app raises an exception. So the file
            // is shared through DownloadProvider with read permission granted, while older
            // versions pass the plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = DownloadProvider.getUriForFile(context, DownloadProvider.getAuthority(context), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(file);
            }
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        ApplicationInfo applicationInfo;
        try {
            // The uninstalled-packages flag also matches packages that were removed but kept their
            // data. An unknown name throws, and that maps to false.
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "checkApkExist: " + e.getMessage());
            applicationInfo = null;
        }
        return applicationInfo != null;
    }

    /**
     * 该方法可通过包名打开应用
     *
     * @param appPackageName APP包名
     * @return boolean
     */
    public static boolean startAppByPackageName(Context context, String appPackageName) {
        // This is null when the package is absent or has no launcher activity, and the method then
        // returns false.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
        if (intent != null) {
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getPackageNameFromApkFile(Context context, String filePath) {
        String packageName = "";
        // This is null for a missing or unparsable file, so the empty string is returned.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            packageName = applicationInfo.packageName;
        }
        return packageName;
    }
}
