/*
 * Reads adverts that LitePal saved for an advert location, shows self-served advert images and
 * reports their use. Each display or click is sent through Fhad_HttpMethodUtils.clickRate with the
 * advert's guid and an action label.
 */
package com.dorbefen.fh_advertlibrary.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dorbefen.fh_advertlibrary.activity.Fhad_WebPageActivity;
import com.dorbefen.fh_advertlibrary.network.Fhad_HttpMethodUtils;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;

import org.litepal.LitePal;

import java.util.List;

/**
 * 本地广告的查找、自有广告的显示与点击
 */
public class AdvertUtils {

    /**
     * 某个广告位保存的全部广告
     */
    public static List<AdvertModel> searchAdvertByLocation(String location) {
        return LitePal.where("advert_location = ?", location).find(AdvertModel.class);
    }

    /**
     * 某个广告位的第一条广告，没有时为 null
     */
    public static AdvertModel searchFirstAdvertByLocation(String location) {
        List<AdvertModel> list = searchAdvertByLocation(location);
        // When a location holds several adverts, only the first match is kept.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 自有广告：把 advert_param_0 的图片铺满容器，并记一次展示
     */
    public static void showAdvert(Activity activity, AdvertModel advertModel, RelativeLayout rl_content) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Any earlier view in the container is dropped, so a new advert replaces the old one
        // instead of stacking on it.
        rl_content.removeAllViews();
        rl_content.addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // MATCH_PARENT with CENTER_CROP makes the image cover the container, cropping whatever
        // overflows.
        Glide.with(activity).load(advertModel.getAdvert_param_0()).into(imageView);
        // The display is recorded as soon as loading is requested, since Glide loads the image
        // asynchronously.
        showAdvertRecord(activity, advertModel);
    }

    /**
     * 点击广告：有链接（advert_param_1）时打开网页，并记一次点击
     */
    public static void clickAdvert(Activity activity, AdvertModel advertModel) {
        if (!TextUtils.isEmpty(advertModel.getAdvert_param_1())) {
            Fhad_WebPageActivity.openActivity(activity, advertModel.getAdvert_param_1(), advertModel.getAdvert_title());
        }
        // The click is reported even when the advert has no link and nothing opens.
        Fhad_HttpMethodUtils.clickRate(activity, advertModel.getGuid(), "点击");
    }

    public static void showAdvertRecord(Activity activity, AdvertModel advertModel) {
        Fhad_HttpMethodUtils.clickRate(activity, advertModel.getGuid(), "展示");
    }
}
