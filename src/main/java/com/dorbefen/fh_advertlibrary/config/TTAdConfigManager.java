/*
 * Starts the ad SDK with the given app id and AdvertConfig.appName, then returns its manager,
 * which the ad helpers use to create loaders before each load.
 */
package com.dorbefen.fh_advertlibrary.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲 SDK 初始化
 */
public class TTAdConfigManager {

    public static TTAdManager init(Context context, String appId) {
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder()
                .appId(appId)
                .appName(AdvertConfig.appName)
                .build());
        return TTAdSdk.getAdManager();
    }

    /**
     * 运行时权限（Android 6.0 起）尚未授予时才需要请求
     */
    public static boolean checkCanRequestPermission(Context context) {
        // Below Android 6.0 this is always false, since permissions are granted at install;
        // otherwise it is true only while READ_PHONE_STATE is not granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }
}
