/*
 * Gson target whose field names match the JSON keys access_token and openid, since Gson maps keys
 * to fields by name.
 */
package apache.rio.kluas_third.wx.bean;

/**
 * WeChat's oauth2 access_token answer.
 */
public class WXAccessTokenEntity {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
