/*
 * Gson fills openid, nickname and headimgurl from the userinfo JSON by field name; other keys in
 * the answer are ignored.
 */
package apache.rio.kluas_third.wx.bean;

import com.google.gson.Gson;

/**
 * WeChat's userinfo answer.
 */
public class WXUserInfo {

    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    @Override
    public String toString() {
        // Prints the fields as JSON, leaving null ones out.
        return new Gson().toJson(this);
    }
}
