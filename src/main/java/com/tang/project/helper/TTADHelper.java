/*
 * Decides whether a rewarded video must be watched and shows it. chooseWatchVideo calls the
 * listener's onSkip at once when isShowAd is false, otherwise posts the show to a Handler 20 ms
 * later. The isNeedWatchVideo checks read a string stored under a key: null or empty means a video
 * is needed, otherwise DateUtils.isDistanceOfDay decides, and the two-argument form returns false
 * for VIP users first. isNeedWatchVideoWithLitPal returns true only when no AdRecord row has that
 * key as recordID.
 */
package com.tang.project.helper;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.dorbefen.commonframe.config.PreferenceConfig;
import com.dorbefen.fh_advertlibrary.helper.TTAdRewardVideoHelper;
import com.tang.project.bean.AdRecord;
import com.tang.project.utils.DateUtils;

import org.litepal.LitePal;

/**
 * 穿山甲广告帮助类
 */
public class TTADHelper {


    FragmentManager fragmentManager;
    /**
     * new Handler() binds to the constructing thread's looper, so the helper must be built on a
     * thread with a Looper; the delayed show runs there.
     */
    Handler handler = new Handler();
    Activity activity;

    public TTADHelper(FragmentManager fragmentManager, Activity activity) {
        this.fragmentManager = fragmentManager;
        this.activity = activity;
    }

    /**
     * 观看视频
     */
    public void chooseWatchVideo(boolean isShowAd, TTAdRewardVideoHelper.TTAdVideoListener listener) {
        if(!isShowAd){
            // With a null listener the skip path is silent.
            if(listener!=null)
                listener.onSkip();
            return;
        }

        showTTAd(listener);
    }

    private void showTTAd(TTAdRewardVideoHelper.TTAdVideoListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new TTAdRewardVideoHelper(activity).showWaterModel(listener);
            }
        }, 20);

    }

    /**
     * 是否显示广告
     * @return true表示需要观看
     */
    public static boolean isNeedWatchVideo(String key) {
        String sp = PreferenceConfig.getKeyValue(key, String.class);
        if (TextUtils.isEmpty(sp))
            return true;
        return DateUtils.isDistanceOfDay(sp);
    }

    /**
     * 是否显示广告
     * @param isVip 是否是会员
     * @return true表示需要观看
     */
    public static boolean isNeedWatchVideo(String key,boolean isVip) {
        String sp = PreferenceConfig.getKeyValue(key, String.class);
        if(isVip)
            return false;
        if (TextUtils.isEmpty(sp))
            return true;
        return DateUtils.isDistanceOfDay(sp);
    }


    /**
     * 是否显示广告
     * @return true表示需要观看
     */
    public static boolean isNeedWatchVideoWithLitPal(String key) {
        // Only the record's existence matters; its contents are ignored.
        AdRecord adRecord = LitePal.where("recordID == ?", key).findFirst(AdRecord.class);
        if(adRecord==null)
            return true;
        return false;
    }
}
