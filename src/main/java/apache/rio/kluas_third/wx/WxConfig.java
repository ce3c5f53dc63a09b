/*
 * Holds the SDK settings and share texts; the app id and secret are non-final so they can be
 * assigned at runtime.
 */
package apache.rio.kluas_third.wx;

public class WxConfig {
    public static final String ERROR_NO_APP = "操作失败，请安装微信客户端！";


    public static  String APP_ID = "";


    public static  String APP_SECRET = "";

    /**
     * Both API prefixes end with a query parameter whose value is appended by the caller.
     */
    public static String WX_USERINFO = "https://api.weixin.qq.com/sns/userinfo?access_token=";

    public static String WX_OAUTH2 = "https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code&appid=";

    public static final String WX_TYPE = "wx";

    /**
     * The two share codes select the message target, 0 or 1.
     */
    public static final int SHARE_MSG = 0;

    public static final int SHARE_PYQ = 1;

    public static final int THUMB_SIZE = 150;

    public static final String WX_SHARE_TITLE = "好习惯打卡，你的好友都在使用！";

    public static final String WX_SHARE_DESC = "好习惯打卡，你的好友都在使用";

    public static final String WX_SHARE_URL = "http://www.baidu.com";

}
