/*
 * Holds a help-and-feedback image entry: a related id plus thumbnail and original image strings.
 * It has setters, a full constructor and a JSON toString through fastjson.
 */
package com.tang.project.bean.response;

import com.alibaba.fastjson.JSONObject;

/**
 * Comments: 帮助与反馈
 */

public class HelpVo {

    /**
     * 缩略图
     */
    private String thumbImg;
    /**
     * 关联ID
     */
    private long id;
    /**
     * 原图
     */
    private String orgImg;

    /**
     * Leaves id at 0 and both image strings null until the setters fill them.
     */
    public HelpVo() {

    }

    public HelpVo(String thumbImg, long id, String orgImg) {
        this.thumbImg = thumbImg;
        this.id = id;
        this.orgImg = orgImg;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrgImg() {
        return orgImg;
    }

    public void setOrgImg(String orgImg) {
        this.orgImg = orgImg;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
