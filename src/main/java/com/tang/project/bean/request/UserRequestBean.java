package com.tang.project.bean.request;

/**
 * A request that carries the current user's id.
 */
public class UserRequestBean extends BaseRequestBean {

    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
