/*
 * Fills a banner container from one AdvertModel. Types other than 9 are drawn into the container
 * at once through AdvertUtils, and a click on the container records the click and calls
 * advertClick. Type 9 adverts are loaded from the ad SDK and rendered, and the rendered view is
 * only passed to initSuccess; the caller then puts it in place with showAdvert. Clicks are
 * recorded on both paths, and for type 9 each show is recorded too.
 */
package com.dorbefen.fh_advertlibrary.helper;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dorbefen.fh_advertlibrary.config.TTAdConfigManager;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;

import java.util.List;

/**
 * 横幅广告：穿山甲广告（类型 9）渲染成功后交给监听者显示，自有广告直接显示在容器中
 */
public class InterBannerAdvertHelper {
    private final AppCompatActivity activity;
    private final AdvertModel advertModel;
    /**
     * Read at each event, so it may be set any time before the events arrive; while it is null the
     * callbacks are dropped.
     */
    private OnIntercrionAdvertListener listener;

    public InterBannerAdvertHelper(AppCompatActivity activity, AdvertModel advertModel) {
        this.activity = activity;
        this.advertModel = advertModel;
    }

    public void setListener(OnIntercrionAdvertListener listener) {
        this.listener = listener;
    }

    public void initAdvert(RelativeLayout rl_content) {
        // Without a model nothing is shown and no callback fires.
        if (advertModel == null) return;
        if (advertModel.getAdvert_type() != 9) {
            AdvertUtils.showAdvert(activity, advertModel, rl_content);
            rl_content.setOnClickListener(v -> {
                AdvertUtils.clickAdvert(activity, advertModel);
                if (listener != null) listener.advertClick();
            });
            return;
        }
        // The SDK init runs again on every initAdvert call.
        TTAdNative ttAdNative = TTAdConfigManager.init(activity, advertModel.getAdvert_param_0()).createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(advertModel.getAdvert_param_1())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(advertModel.getWidth(), advertModel.getHeight())
                .build();
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A load error or an empty result leaves the container as it was, with no
                // callback.
                if (ads == null || ads.isEmpty()) return;
                TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdvertUtils.clickAdvert(activity, advertModel);
                        if (listener != null) listener.advertClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdvertUtils.showAdvertRecord(activity, advertModel);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The view is not added here; the listener gets it and may pass it to
                        // showAdvert.
                        if (listener != null) listener.initSuccess(view);
                    }
                });
                ad.render();
            }
        });
    }

    public void showAdvert(RelativeLayout rl_content, View view) {
        // Old content is removed so that the container holds only the new banner view.
        rl_content.removeAllViews();
        rl_content.addView(view);
    }

    public interface OnIntercrionAdvertListener {
        void initSuccess(View view);

        void advertClick();

        void advertDismiss();
    }
}
