/*
 * Plays a rewarded video for the activity, using the first advert configured for the "rewardvideo"
 * location. The two-argument showWaterModel asks the user in a dialog first and plays only from
 * the positive button. The one-argument form loads the ad through the SDK and reports back through
 * TTAdVideoListener. The rewarded field is shared between the load callback and the interaction
 * listener, so a close counts as success only after a reward verification has arrived.
 */
package com.dorbefen.fh_advertlibrary.helper;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dorbefen.fh_advertlibrary.config.TTAdConfigManager;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;

/**
 * 激励视频：看完并获得奖励后关闭时回调 onSkip（调用方据此继续）；没有可播放的广告或加载失败回调 onNetworkError
 */
public class TTAdRewardVideoHelper {
    private final Activity activity;
    private final AdvertModel advertModel;
    private boolean rewarded;

    public TTAdRewardVideoHelper(Activity activity) {
        this.activity = activity;
        // The advert is looked up once, here; if it is null, every later show call ends in
        // onNetworkError.
        this.advertModel = AdvertUtils.searchFirstAdvertByLocation("rewardvideo");
    }

    /**
     * 先弹窗说明，用户同意后再播放视频
     */
    public void showWaterModel(String title, TTAdVideoListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(title)
                .setNegativeButton("取消", null)
                .setPositiveButton("观看视频", (dialog, which) -> showWaterModel(listener))
                .show();
    }

    public void showWaterModel(TTAdVideoListener listener) {
        // No CSJ advert (type 9) to play: no reward, as a failed load.
        if (advertModel == null || advertModel.getAdvert_type() != 9) {
            listener.onNetworkError();
            return;
        }
        // The SDK is initialised with the advert's param 0, while param 1 becomes the slot's code
        // id.
        TTAdNative ttAdNative = TTAdConfigManager.init(activity, advertModel.getAdvert_param_0()).createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advertModel.getAdvert_param_1())
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onNetworkError();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Reset on each load so that a reward from an earlier ad cannot turn this ad's
                // close into onSkip.
                rewarded = false;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClose() {
                        // A close without a verified reward calls nothing on the listener, so the
                        // caller hears no result at all.
                        if (rewarded) listener.onSkip();
                    }

                    @Override
                    public void onVideoComplete() {
                        listener.onPlayComplete();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify) {
                        // The last verification value received before the close decides whether
                        // onSkip runs.
                        rewarded = rewardVerify;
                    }
                });
                ad.showRewardVideoAd(activity);
                // The show is recorded as soon as playback is requested, whether or not the user
                // watches to the end.
                AdvertUtils.showAdvertRecord(activity, advertModel);
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    public interface TTAdVideoListener {
        void onPlayComplete();

        void onNetworkError();

        void onSkip();
    }
}
