/*
 * Looks up the first advert for a location and shows it through NewTTExpressAdvHelper, which calls
 * onSkip for a missing or non-type-9 advert.
 */
package com.dorbefen.fh_advertlibrary.helper;

import android.app.Activity;

import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;

/**
 * 常用广告的加载入口
 */
public class CommonAdvertLoadHelper {

    /**
     * 显示某个广告位的模板插屏广告；没有广告或广告结束后回调 listener
     */
    public static void shoNewExpressAdv(Activity activity, NewTTExpressAdvHelper.TTExpressAdvListener listener, String location) {
        new NewTTExpressAdvHelper(activity, AdvertUtils.searchFirstAdvertByLocation(location)).showAdvert(listener);
    }
}
