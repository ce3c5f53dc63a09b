package com.tang.project.bean.request;

/**
 * A feedback message of the current user.
 */
public class SuggestRequestBean extends UserRequestBean {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
