/*
 * Callback base for the SDK flows: only onFailed must be implemented, and the other hooks do
 * nothing unless overridden.
 */
package apache.rio.kluas_third.wx;

import apache.rio.kluas_third.wx.bean.WXUserInfo;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 回调接口
 */

public abstract class WXchatListener {
    public void onSuccess(String msg){
    }
    public abstract void onFailed(Exception e);
    public void onLoginSuccess(WXUserInfo wxUserInfo){
    }
    public void toShare(IWXAPI wxapi){
    }
}
