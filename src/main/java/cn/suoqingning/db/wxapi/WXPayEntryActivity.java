package cn.suoqingning.db.wxapi;

import apache.rio.kluas_third.wx.event.WxPayMsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat hands its pay answers to this screen; each goes on EventBus as a WxPayMsg for the waiting
 * VIP purchase screen, and this screen closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WxPayMsg(resp));
    }
}
