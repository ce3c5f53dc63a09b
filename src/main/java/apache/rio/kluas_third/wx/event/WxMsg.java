package apache.rio.kluas_third.wx.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * A WeChat sign-in or share answer, posted on EventBus.
 */
public class WxMsg {

    /**
     * This is a separate type from WxPayMsg, so EventBus delivers each only to its own
     * subscribers.
     */
    private final BaseResp resp;

    public WxMsg(BaseResp resp) {
        this.resp = resp;
    }

    public BaseResp getResp() {
        return resp;
    }
}
