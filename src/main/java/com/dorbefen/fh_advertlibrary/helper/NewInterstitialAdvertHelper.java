/*
 * Loads a full-screen video advert for the first advert of a location and shows it once the video
 * is cached, but only while the activity is still alive. Only type 9 adverts are loaded; any other
 * advert, and any load error, does nothing.
 */
package com.dorbefen.fh_advertlibrary.helper;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dorbefen.fh_advertlibrary.config.TTAdConfigManager;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;

import java.lang.ref.WeakReference;

/**
 * 穿山甲新插屏（全屏）广告：缓存完成时页面仍在则显示
 */
public class NewInterstitialAdvertHelper {
    /**
     * Held weakly so that a pending load does not keep a closed activity in memory.
     */
    private final WeakReference<Activity> activityReference;
    private final AdvertModel advertModel;
    private TTFullScreenVideoAd fullScreenVideoAd;

    public NewInterstitialAdvertHelper(WeakReference<Activity> activityReference, String adIdentity) {
        this.activityReference = activityReference;
        this.advertModel = AdvertUtils.searchFirstAdvertByLocation(adIdentity);
    }

    public void loadNewInterstitialAd() {
        Activity activity = activityReference.get();
        // A gone activity, a missing advert or a type other than 9 ends the call with no callback.
        if (activity == null || advertModel == null || advertModel.getAdvert_type() != 9) return;
        TTAdNative ttAdNative = TTAdConfigManager.init(activity, advertModel.getAdvert_param_0()).createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advertModel.getAdvert_param_1())
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Kept here because showing waits for onFullScreenVideoCached.
                fullScreenVideoAd = ad;
            }

            @Override
            public void onFullScreenVideoCached() {
                // The activity is read again, since it may have closed while the video was
                // downloading.
                Activity current = activityReference.get();
                if (fullScreenVideoAd != null && current != null && !current.isFinishing()) {
                    fullScreenVideoAd.showFullScreenVideoAd(current);
                    AdvertUtils.showAdvertRecord(current, advertModel);
                }
            }
        });
    }
}
