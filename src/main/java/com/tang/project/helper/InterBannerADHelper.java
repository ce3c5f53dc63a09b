/*
 * Shows a library-managed advert inside a caller's RelativeLayout, picking the first advert found
 * for a location string. Only the four-argument constructor with isInitNow true starts loading;
 * otherwise the caller must call initAd. initAd registers a listener that places the loaded view
 * into the container, then loads for non-VIP users or hides the container for VIP users.
 */
package com.tang.project.helper;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbefen.fh_advertlibrary.helper.InterBannerAdvertHelper;
import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;
import com.tang.project.utils.MyUtils;

public class InterBannerADHelper {

    InterBannerAdvertHelper  helper ;
    RelativeLayout rl_content;

    public InterBannerADHelper(AppCompatActivity activity, RelativeLayout relativeLayout, String searchLocation) {
        helper = new InterBannerAdvertHelper(activity, AdvertUtils.searchFirstAdvertByLocation(searchLocation));
        rl_content = relativeLayout;
    }

    public InterBannerADHelper(AppCompatActivity activity, RelativeLayout relativeLayout, boolean isInitNow, String searchLocation) {
        helper = new InterBannerAdvertHelper(activity, AdvertUtils.searchFirstAdvertByLocation(searchLocation));
        rl_content = relativeLayout;
        if (isInitNow)
            initAd();
    }

    public void initAd() {
        // Registered before initAdvert, so a success callback always has a handler that puts the
        // view into rl_content.
        helper.setListener(new InterBannerAdvertHelper.OnIntercrionAdvertListener() {

            @Override
            public void initSuccess(View view) {
                helper.showAdvert(rl_content, view);
            }

            @Override
            public void advertClick() {

            }

            @Override
            public void advertDismiss() {

            }
        });
        if (!MyUtils.isVip()) {
            rl_content.setVisibility(View.VISIBLE);
            helper.initAdvert(rl_content);
        } else {
            rl_content.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或者隐藏广告
     */
    public void showOrHideAd(boolean isShow){
        // Only toggles visibility: it neither checks VIP status nor loads an advert, so true for a
        // VIP user shows an empty container.
        if(isShow){
            rl_content.setVisibility(View.VISIBLE);
        }else {
            rl_content.setVisibility(View.GONE);
        }
    }
}
