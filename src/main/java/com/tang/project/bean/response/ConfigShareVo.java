package com.tang.project.bean.response;

/**
 * The share page the server configures: title, description, link and icon.
 */
public class ConfigShareVo {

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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }
}
