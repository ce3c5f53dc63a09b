/*
 * Holds one advert as sent by the server and stored locally with LitePal, read back through
 * getters; only the location and the type have setters.
 */
package com.dorbefen.fh_advertlibrary.network.bean;

import org.litepal.crud.LitePalSupport;

/**
 * 服务器下发的一条广告，按广告位 advert_location 保存在本地
 * advert_type：0 自有广告（图片 advert_param_0，链接 advert_param_1），6 广点通，9 穿山甲（advert_param_0 应用 id，advert_param_1 广告位 id）
 */
public class AdvertModel extends LitePalSupport {
    private String guid;
    private String advert_location;
    /**
     * The helpers test only for 9. Every other value takes their non-SDK path: the banner helper
     * draws it directly and the other helpers skip it.
     */
    private int advert_type;
    private String advert_title;
    private String advert_param_0;
    private String advert_param_1;
    private String advert_param_2;
    private String advert_param_3;
    /**
     * Width and height give the requested express view size of a type 9 banner.
     */
    private int width;
    private int height;

    public String getGuid() {
        return guid;
    }

    public String getAdvert_location() {
        return advert_location;
    }

    public void setAdvert_location(String advert_location) {
        this.advert_location = advert_location;
    }

    public int getAdvert_type() {
        return advert_type;
    }

    public void setAdvert_type(int advert_type) {
        this.advert_type = advert_type;
    }

    public String getAdvert_title() {
        return advert_title;
    }

    public String getAdvert_param_0() {
        return advert_param_0;
    }

    public String getAdvert_param_1() {
        return advert_param_1;
    }

    public String getAdvert_param_3() {
        return advert_param_3;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
