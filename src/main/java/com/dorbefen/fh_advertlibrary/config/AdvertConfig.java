/*
 * Holds ad settings in static fields shared across the library; initParam stores the device id and
 * the package name read from the context.
 */
package com.dorbefen.fh_advertlibrary.config;

import android.content.Context;

import com.dorbefen.fh_advertlibrary.network.bean.FreeTimeModel;
import com.dorbefen.fh_advertlibrary.utils.Fhad_PackageUtil;

/**
 * 广告库配置：应用启动时设置 appName 和广告服务器地址
 */
public class AdvertConfig {
    /** 应用名称，协议文字与穿山甲初始化使用 */
    public static String appName;
    /** 广告服务器地址，由应用在启动时设置 */
    public static String GENERAL_HOST_BUSS;
    /** 服务器下发的免广告设置 */
    public static FreeTimeModel freeTimeModel;
    /** 免广告时长（毫秒） */
    public static long advertFreeTime;
    /** 广告请求携带的设备参数 */
    public static String oaid;
    public static String packageName;

    /**
     * Call once at start-up; a later call overwrites both values.
     */
    public static void initParam(Context context, String oaid) {
        AdvertConfig.oaid = oaid;
        packageName = Fhad_PackageUtil.getPackageName(context);
    }
}
