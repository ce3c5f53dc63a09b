/*
 * Runs the app's launch screen: after the subclass builds its views, it either shows the user
 * agreement or goes through confirm. For non-VIP users, confirm waits up to 3 s for an OAID,
 * fetches the ad list, stores it with LitePal and shows the first "open" ad. That ad is a locally
 * rendered ad with a 5 s countdown, an SDK splash ad, or nothing. Every exit goes through
 * skipOver, which calls the subclass's skip only while advertShowing and isActivityPaused are both
 * false, after a delay of skipTime; each path sets these fields before calling it.
 */
package com.dorbefen.fh_advertlibrary.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbefen.fh_advertlibrary.config.AdvertConfig;
import com.dorbefen.fh_advertlibrary.config.TTAdConfigManager;
import com.dorbefen.fh_advertlibrary.network.Fhad_HttpMethodUtils;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.retrofit.FhAd_BaseEntity;
import com.dorbefen.fh_advertlibrary.retrofit.FhAd_BaseObserver;
import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;
import com.dorbefen.fh_advertlibrary.utils.Fhad_TimeCount;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.List;

import org.litepal.LitePal;

/**
 * 启动页基类，显示开屏广告
 */
public abstract class Fhad_BaseSplashActivity extends AppCompatActivity {
    /**
     * Holds the shown ad and also posts the delayed skip and the OAID timeout, so initView must
     * assign it.
     */
    protected RelativeLayout rl_content;

    /**
     * Shows the countdown for local ads and is hidden for type 9 ads; a tap leaves the splash at
     * once.
     */
    protected Button bt_confirm;

    private TTAdNative mTTAdNative;

    /**
     * Created only by startTick, so it stays null unless a local ad is shown.
     */
    Fhad_TimeCount mTimeCount;

    /**
     * While true, skipOver does nothing; set while the agreement dialog or an ad is on screen.
     */
    boolean advertShowing;
    /**
     * Set in onPause so a delayed skip cannot leave the splash from the background; onResume
     * clears it and retries.
     */
    boolean isActivityPaused;
    /**
     * Delay in ms before skip runs: 200 until an ad is found or an immediate skip sets it to 0.
     */
    int skipTime = 200;
    /**
     * Shared by the OAID callback and the 3 s timeout so only the first of them proceeds.
     */
    boolean oaidAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        bt_confirm.setOnClickListener(v -> skipOverImmediately());
        int useCount = numberUsed();
        boolean isAgree = isAccept();

        // Returning users who already accepted go straight on; a first launch (useCount 0) shows
        // the agreement, since showAgreement returns true unless overridden.
        if (useCount != 0 && isAgree) {
            confirm();
        } else {
            if (showAgreement()) {
                // Keeps skipOver closed while the dialog is up, so a pause and resume cannot leave
                // the splash before it is answered.
                advertShowing = true;
                showAgreementAlert();
            } else {
                confirm();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a real pause: for example, returning from a screen opened by an ad click
        // retries the skip, which still waits while advertShowing is true.
        if (isActivityPaused) {
            isActivityPaused = false;
            skipOver();
        }
    }

    /**
     * 初始化页面
     */
    public abstract void initView();

    /**
     * 返回是否授权
     */
    public abstract boolean isAccept();

    public abstract int numberUsed();

    public abstract boolean isVip();

    public abstract void isAgree(boolean isAgree);

    public void setIsAgree(boolean isAgree) {
        isAgree(isAgree);
    }

    /**
     * 跳过广告&跳过启动页
     */
    public abstract void skip();

    /**
     * 请求广告
     */
    public void updateAdvert() {
        // Clears the stored ads before the request. A failed request saves nothing, so showAdvert
        // finds no ad and leaves the splash.
        LitePal.deleteAll(AdvertModel.class);
        Fhad_HttpMethodUtils.updateAdvert_v2(this, new FhAd_BaseObserver<FhAd_BaseEntity<List<AdvertModel>>>() {
            @Override
            public void onNext(FhAd_BaseEntity<List<AdvertModel>> listFhAd_baseEntity) {
                //保存广告数据
                LitePal.saveAll(listFhAd_baseEntity.getData());
                //显示广告
                showAdvert();
            }

            @Override
            public void onError(Throwable e) {
                showAdvert();
            }
        });
    }

    public void showAdvert() {
        final AdvertModel advertModel = AdvertUtils.searchFirstAdvertByLocation("open");
        if (advertModel != null) {
            // Once an ad exists, any later skip runs without delay.
            skipTime = 0;
            // Type 6 goes to showAdGDT, which leaves the splash at once.
            if (advertModel.getAdvert_type() == 6) {
                advertShowing = true;
                showAdGDT(advertModel);
            } else if (advertModel.getAdvert_type() == 9) {
                bt_confirm.setVisibility(View.GONE);
                advertShowing = true;
                // For type 9, parameter 0 initialises the SDK and parameter 1 is the slot id used
                // in showAdChuanshanjia.
                TTAdManager ttAdManager = TTAdConfigManager.init(Fhad_BaseSplashActivity.this, advertModel.getAdvert_param_0());
                mTTAdNative = ttAdManager.createAdNative(this);
                if (TTAdConfigManager.checkCanRequestPermission(this)) {
                    ttAdManager.requestPermissionIfNecessary(this);
                }
                showAdChuanshanjia(advertModel);
            } else {
                AdvertUtils.showAdvert(Fhad_BaseSplashActivity.this, advertModel, rl_content);
                // 5 gives 5000 ms in 1000 ms steps; when the countdown finishes it clears
                // advertShowing and skips.
                startTick(5);
                advertShowing = true;
                rl_content.setOnClickListener(v -> {
                    AdvertUtils.clickAdvert(Fhad_BaseSplashActivity.this, advertModel);
                });
            }
        } else {
            skipOverImmediately();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTick();
    }

    /**
     * 取消计数器
     */
    private void stopTick() {
        // Null unless a local ad started the countdown.
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount.onFinish();
        }
    }

    /**
     * 开启计数器
     */
    private void startTick(int time) {
        mTimeCount = new Fhad_TimeCount(time * 1000, 1000, new Fhad_TimeCount.TimeOutCallback() {
            @Override
            public void onFinish() {
                advertShowing = false;
                skipOver();
            }

            @Override
            public void onTick(long ms) {
                // Whole seconds left, truncated: 4300 ms shows "4s".
                long time = ms / 1000;
                bt_confirm.setText(String.valueOf(time) + "s");
            }
        });
        mTimeCount.start();
    }

    public void skipOverImmediately() {
        // Clears both gates so skipOver always posts skip, here with a 0 ms delay.
        isActivityPaused = false;
        advertShowing = false;
        skipTime = 0;
        skipOver();
    }

    public void skipOver() {
        if (!advertShowing && !isActivityPaused) {
            // Posted on the content view rather than run directly, so skip runs on the main thread
            // after skipTime ms.
            rl_content.postDelayed(() -> {
                skip();
            }, skipTime);
        }
    }

    private void showAdChuanshanjia(final AdvertModel advertModel) {
        // Posting waits until rl_content has been laid out, so its width and height are measured
        // sizes rather than 0.
        rl_content.post(() -> {
            int adHeight = rl_content.getHeight();
            int adWidth = rl_content.getWidth();

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(advertModel.getAdvert_param_1()) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(adWidth, adHeight)
                    .build();
            // The 7000 passed below is the load timeout in ms; every load or render failure clears
            // advertShowing and leaves at once.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                }

                @Override
                public void onSplashLoadFail(CSJAdError csjAdError) {
                    Log.d("Fhad_BaseSplashActivity", "onSplashLoadFail");
                    advertShowing = false;
                    skipOverImmediately();
                }

                @Override
                public void onSplashRenderSuccess(CSJSplashAd ad) {
                    // A null ad is handled like a render failure.
                    if (ad == null) {
                        Log.d("Fhad_BaseSplashActivity", "onSplashRenderSuccess");
                        advertShowing = false;
                        skipOverImmediately();
                        return;
                    }
                    //显示开屏广告
                    View splashView = ad.getSplashView();
                    // Removes anything shown earlier so only the SDK's splash view remains.
                    rl_content.removeAllViews();
                    rl_content.addView(splashView);
                    ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                        @Override
                        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                            // Records an impression against the stored model when the SDK reports
                            // the ad shown.
                            AdvertUtils.showAdvertRecord(Fhad_BaseSplashActivity.this, advertModel);
                        }

                        @Override
                        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                            AdvertUtils.clickAdvert(Fhad_BaseSplashActivity.this, advertModel);
                        }

                        @Override
                        public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                            Log.d("Fhad_BaseSplashActivity", "onAdTimeOver");
                            advertShowing = false;
                            skipOverImmediately();
                        }
                    });
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                    Log.d("Fhad_BaseSplashActivity", "onSplashLoadFail");
                    advertShowing = false;
                    skipOverImmediately();
                }
            }, 7000);

        });
    }

    private void showAdGDT(AdvertModel advertModel) {
        skipOverImmediately();
    }

    /**
     * 是否显示用户协议
     */
    public boolean showAgreement() {
        return true;
    }

    /**
     * 显示用户协议
     */
    public abstract void showAgreementAlert();

    public void confirm() {
        initData();
        setIsAgree(true);
        // VIP users leave at once and their ad-free time is refreshed.
        if (isVip()) {
            //若是会员，刷新免广告时间
            skipOverImmediately();
            Fhad_HttpMethodUtils.setAdvertFreeTime(Fhad_BaseSplashActivity.this);
        } else {
            UMConfigure.getOaid(Fhad_BaseSplashActivity.this, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String s) {
                    // Ignored if the 3 s timeout has already fired, and repeat callbacks are
                    // ignored too.
                    if (oaidAnswered) return;
                    oaidAnswered = true;
                    // The OAID is stored via AdvertConfig before the ad request.
                    AdvertConfig.initParam(Fhad_BaseSplashActivity.this, s);
                    //获取广告数据
                    updateAdvert();
                }
            });
            // An OAID that never comes must not hold the splash: after 3 s it is left without an ad.
            rl_content.postDelayed(() -> {
                // Runs only if no OAID arrived in time; setting the flag stops a late callback
                // from starting a request.
                if (!oaidAnswered) {
                    oaidAnswered = true;
                    skipOverImmediately();
                }
            }, 3000);
        }
    }

    /**
     * 数据初始化
     */
    public abstract void initData();
}
