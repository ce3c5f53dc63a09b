package apache.rio.kluas_third.wx.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * A WeChat Pay answer, posted on EventBus.
 */
public class WxPayMsg {

    /**
     * Kept apart from WxMsg so pay subscribers never receive sign-in answers.
     */
    private final BaseResp resp;

    public WxPayMsg(BaseResp resp) {
        this.resp = resp;
    }

    public BaseResp getResp() {
        return resp;
    }
}
