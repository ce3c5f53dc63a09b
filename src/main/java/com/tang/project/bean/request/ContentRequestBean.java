package com.tang.project.bean.request;

import com.google.gson.Gson;

/**
 * The body actually posted: the encrypted request in content, the package name in plain text.
 */
public class ContentRequestBean {

    private Object content;
    private String packageName;

    public void setContent(Object content) {
        this.content = content;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
