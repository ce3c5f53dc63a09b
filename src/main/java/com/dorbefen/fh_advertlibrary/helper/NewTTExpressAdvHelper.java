/*
 * Loads one template advert for a type 9 AdvertModel, renders it and shows the rendered view in a
 * plain Dialog. The listener learns the outcome: onSkip when there is nothing to show, when
 * rendering fails or when the dialog is dismissed, and onNetworkError when a load fails without a
 * connection. Clicks and shows are recorded through AdvertUtils.
 */
package com.dorbefen.fh_advertlibrary.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.dorbefen.fh_advertlibrary.config.TTAdConfigManager;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;

import java.util.List;

/**
 * 穿山甲模板插屏广告：在弹窗中显示，弹窗关闭后回调 onSkip
 */
public class NewTTExpressAdvHelper {
    private final Activity activity;
    private final AdvertModel advertModel;

    public NewTTExpressAdvHelper(Activity activity, AdvertModel advertModel) {
        this.activity = activity;
        this.advertModel = advertModel;
    }

    public void showAdvert(TTExpressAdvListener listener) {
        // Only a CSJ advert (type 9) is loaded; no advert or another type ends in onSkip.
        if (advertModel == null || advertModel.getAdvert_type() != 9) {
            // The listener must not be null, because it is called without a check.
            listener.onSkip();
            return;
        }
        TTAdManager ttAdManager = TTAdConfigManager.init(activity, advertModel.getAdvert_param_0());
        // A new loader is made from the manager on each showAdvert call.
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advertModel.getAdvert_param_1())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 0)
                .build();
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // As in TTAdVideoStreamHelper: with a connection a failed load is a skip.
                if (TTAdVideoStreamHelper.isNetworkConnected(activity)) {
                    listener.onSkip();
                } else {
                    listener.onNetworkError();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A finishing activity can no longer host a dialog, so that case is handled like
                // an empty result.
                if (ads == null || ads.isEmpty() || activity.isFinishing()) {
                    listener.onSkip();
                    return;
                }
                // Only the first of the returned ads is used.
                showInDialog(ads.get(0), listener);
            }
        });
    }

    private void showInDialog(TTNativeExpressAd ad, TTExpressAdvListener listener) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdvertUtils.clickAdvert(activity, advertModel);
            }

            @Override
            public void onAdShow(View view, int type) {
                AdvertUtils.showAdvertRecord(activity, advertModel);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // The failed ad is released before the caller moves on.
                ad.destroy();
                listener.onSkip();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(view);
                // Any dismissal, including one by the back key, releases the ad and hands control
                // back through onSkip.
                dialog.setOnDismissListener(d -> {
                    ad.destroy();
                    listener.onSkip();
                });
                dialog.show();
            }
        });
        // render() starts the rendering, and its result comes back through onRenderSuccess or
        // onRenderFail above.
        ad.render();
    }

    public interface TTExpressAdvListener {
        void onSkip();

        void onNetworkError();
    }
}
