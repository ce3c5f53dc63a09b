/*
 * Loads draw-feed express video ads for the advert configured at the "drawflow" location and
 * reports the outcome through the nested listener. The constructor looks up that advert,
 * initialises the SDK with its first parameter and builds the native loader. showAdvertModel then
 * checks that the advert exists and has type 9 before showVideo sends the request. Each SDK
 * callback ends in one listener call: onAdsData for a non-empty list, otherwise onSkip or
 * onNetworkError depending on connectivity.
 */
package com.dorbefen.fh_advertlibrary.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorbefen.fh_advertlibrary.config.TTAdConfigManager;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class TTAdVideoStreamHelper<T> {
    Activity activity;
    TTAdNative mTTAdNative;
    AdvertModel advertModel;

    public TTAdVideoStreamHelper(Activity context) {
        activity = context;
        advertModel = AdvertUtils.searchFirstAdvertByLocation("drawflow");
        // With no advert the SDK is never initialised and mTTAdNative stays null; the null check
        // in showAdvertModel keeps showVideo from using it.
        if (advertModel == null) return;

        TTAdManager ttAdManager = TTAdConfigManager.init(activity, advertModel.getAdvert_param_0());//config TTADSDK初始化的AppId
        //请求权限的代码
        if (TTAdConfigManager.checkCanRequestPermission(activity)) {
            ttAdManager.requestPermissionIfNecessary(activity);
        }
        mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
    }

    public void showAdvertModel(TTAdVideoListener listener) {
        // Any advert type other than 9 skips at once, without a network request.
        if (advertModel == null || advertModel.getAdvert_type() != 9) {
            listener.onSkip();
            return;
        }
        showVideo(listener);
    }

    private void showVideo(TTAdVideoListener listener) {

        // 方向：2 横屏，1 竖屏
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advertModel.getAdvert_param_1())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(advertModel.getWidth() > advertModel.getHeight() ? 2 : 1)
                .build();
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load failure counts as a network error only when the device has no connection;
                // otherwise the caller simply skips.
                if (isNetworkConnected(activity)) {
                    listener.onSkip();
                } else {
                    listener.onNetworkError();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    if (isNetworkConnected(activity)) {
                        listener.onSkip();
                    } else {
                        listener.onNetworkError();
                    }
                    return;
                }
                listener.onAdsData(ads);
            }
        });
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which the method reports as disconnected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }


    public interface TTAdVideoListener {
        void onNetworkError();

        void onSkip();

        void onAdsData(List<TTNativeExpressAd> fullScreenVideoAdList);
    }
}
