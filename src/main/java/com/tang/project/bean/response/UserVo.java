package com.tang.project.bean.response;

import com.google.gson.Gson;

/**
 * The user the server knows this device (or login) as. userType -1 is a user who never logged in
 * (MyUtils.isLogin); a trial user is such a user with vip set and no expiry date.
 */
public class UserVo {

    private long id;
    private String token;
    private String nickname;
    private String mobile;
    private String avatar;
    private int userType = -1;
    private int vip;
    private String vipExpireDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    /**
     * The JSON that MyUtils.saveUserToLocal stores and AppInitialHelper reads back with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
