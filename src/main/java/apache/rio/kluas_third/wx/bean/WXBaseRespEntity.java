package apache.rio.kluas_third.wx.bean;

/**
 * WeChat's sign-in answer (SendAuth.Resp as JSON): the code to exchange for a token.
 */
public class WXBaseRespEntity {

    /**
     * Filled by Gson from the JSON key "code", and null when that key is absent.
     */
    private String code;

    public String getCode() {
        return code;
    }
}
