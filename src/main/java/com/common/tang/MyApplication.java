package com.common.tang;

import com.billy.android.loading.Gloading;
import com.dorbefen.commonframe.FrameApplication;
import com.dorbefen.commonframe.config.AppConfig;
import com.dorbefen.fh_advertlibrary.config.AdvertConfig;
import com.dorbefen.framework.ConstantConfig;
import com.tang.project.adapter.GlobalAdapter;
import com.tang.project.config.MyServiceConfig;

import apache.rio.kluas_third.wx.WxConfig;

import cn.belvalin.daoban.BuildConfig;
import cn.suoqingning.db.R;

/**
 * The app's Application: sets the hosts the code reads later. The system properties
 * daoban.business.url, daoban.update.url and daoban.ad.url point them at other servers (the
 * loopback replacements in stubs/localserver for runs and tests); daoban.wx.appid gives the
 * WeChat app id, daoban.wx.url the host of WeChat's sign-in API.
 */
public class MyApplication extends FrameApplication {

    @Override
    public void initAppConfig() {
        MyServiceConfig.BASE_URL = System.getProperty("daoban.business.url", BuildConfig.GENERALHOST);
        MyServiceConfig.NanJing_BASE_URL = System.getProperty("daoban.update.url", MyServiceConfig.NanJing_BASE_URL);
        ConstantConfig.GENERAL_HOST = MyServiceConfig.BASE_URL;
        ConstantConfig.GENERAL_HOST_BUSS = System.getProperty("daoban.ad.url", BuildConfig.GENERALHOST);
        AdvertConfig.GENERAL_HOST_BUSS = ConstantConfig.GENERAL_HOST_BUSS;
        WxConfig.APP_ID = System.getProperty("daoban.wx.appid", "wx-app-id");
        String weChat = System.getProperty("daoban.wx.url", "https://api.weixin.qq.com/");
        WxConfig.WX_OAUTH2 = WxConfig.WX_OAUTH2.replaceFirst("^https?://[^/]+/", weChat);
        WxConfig.WX_USERINFO = WxConfig.WX_USERINFO.replaceFirst("^https?://[^/]+/", weChat);
        AdvertConfig.appName = getString(R.string.app_name);
        AppConfig.url_agreement = AdvertConfig.GENERAL_HOST_BUSS + "Api/AppApi/Agreement";
        AppConfig.url_private = AdvertConfig.GENERAL_HOST_BUSS + "Api/AppApi/Privacy";
        AppConfig.url_vip = AdvertConfig.GENERAL_HOST_BUSS + "Api/AppApi/VipAgreement";
        AppConfig.url_third = AdvertConfig.GENERAL_HOST_BUSS + "Api/AppApi/ThirdShare";
        AppConfig.url_list = AdvertConfig.GENERAL_HOST_BUSS + "Api/AppApi/InfoList";
        Gloading.initDefault(new GlobalAdapter());
    }
}
