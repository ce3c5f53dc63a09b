/*
 * Answers the channel, package name and version of the installed app through one shared instance;
 * each getter reads again on every call and caches nothing.
 */
package com.dorbefen.fh_advertlibrary.config;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.dorbefen.fh_advertlibrary.utils.Fhad_PackageUtil;

/**
 * 应用的渠道、包名与版本信息，从已安装的包中读取
 */
public class AppBuildConfig {
    private static final AppBuildConfig INSTANCE = new AppBuildConfig();

    public static AppBuildConfig getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        // The channel is looked up under the fixed key given here.
        return Fhad_PackageUtil.getChannelName(Utils.getApp(), "UMENG_CHANNEL");
    }

    public String getPackageName() {
        return Utils.getApp().getPackageName();
    }

    public String getVersionName() {
        return AppUtils.getAppVersionName();
    }

    public int getVersionCode() {
        return AppUtils.getAppVersionCode();
    }
}
