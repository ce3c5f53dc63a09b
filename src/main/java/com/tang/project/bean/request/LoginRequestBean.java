/*
 * Adds the login fields to UserRequestBean, so the device fields and userId are sent too. userType
 * is an int, so if it is never set it goes out as 0, which is none of the three login types. The
 * four string fields are left out of the JSON while null.
 */
package com.tang.project.bean.request;

/**
 * Login by phone (userType 1), WeChat (2) or QQ (3).
 */
public class LoginRequestBean extends UserRequestBean {

    private int userType;
    private String mobile;
    private String openid;
    private String nickname;
    private String avatar;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
