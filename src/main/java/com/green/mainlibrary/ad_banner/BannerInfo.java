/*
 * Banner item whose image source is a string, set by a chainable setter and returned as the
 * XBanner URL.
 */
package com.green.mainlibrary.ad_banner;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class BannerInfo extends SimpleBannerInfo {
    private String bannerRes;

    public BannerInfo setBannerRes(String bannerRes) {
        this.bannerRes = bannerRes;
        return this;
    }

    @Override
    public String getXBannerUrl() {
        return bannerRes;
    }
}
