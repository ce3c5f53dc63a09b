package com.tang.project.bean.response;

/**
 * A web page to share to WeChat: title, description, link and icon.
 */
public class Res_Share {

    private String title;
    private String description;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
