/*
 * A read-only item parsed from the server's goods list. Both prices stay the strings the server
 * sent, and recommend is an int flag whose values are not set here.
 */
package com.tang.project.bean.response;

/**
 * One VIP goods item of the server's list.
 */
public class GoodsInfoCliVo {

    private long id;
    private String subTitle;
    private String disPrice;
    private String orgPrice;
    private int recommend;

    public long getId() {
        return id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDisPrice() {
        return disPrice;
    }

    public String getOrgPrice() {
        return orgPrice;
    }

    public int getRecommend() {
        return recommend;
    }
}
