/*
 * Gson fills these fields from QQ user-info JSON by matching field names, and setOpenId lets a
 * caller attach the openId that arrives beside that JSON.
 */
package apache.rio.kluas_third.qq.bean;

import com.google.gson.Gson;

/**
 * A QQ user's profile (the QQ user-info JSON) and its openId.
 */
public class QQUserInfo {

    private String openId;
    private String nickname;
    private String figureurl;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl() {
        return figureurl;
    }

    @Override
    public String toString() {
        // Serialises the fields back to JSON; Gson leaves null fields out by default.
        return new Gson().toJson(this);
    }
}
