/*
 * Turns a response from the Tencent open SDK into callbacks on a WXchatListener. For a successful
 * login, it also chains two HTTP requests on the shared thread pool. handlerResp labels the
 * response type, maps its error code to a message, then reports success, reports failure, or
 * passes the auth code to getWxUserToken. getWxUserToken trades that code for an access token and
 * open id. getWxUserInfo then fetches the profile and ends the chain with onLoginSuccess, while a
 * failure at any step goes to onFailed.
 */
package apache.rio.kluas_third.wx.net;

import android.util.Log;

import apache.rio.kluas_third.threadpool.ThreadPoolMgr;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.WxConfig;
import apache.rio.kluas_third.wx.bean.WXAccessTokenEntity;
import apache.rio.kluas_third.wx.bean.WXBaseRespEntity;
import apache.rio.kluas_third.wx.bean.WXUserInfo;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxMgr {
    private static final String TAG = WxMgr.class.getSimpleName();

    /**
     * Outside a successful login, each call ends in exactly one listener callback. A successful
     * login instead answers later, from the network chain.
     */
    public static void handlerResp(BaseResp baseResp, WXchatListener listener) {
        new Exception("testlogin").printStackTrace();
        String result = "";

        // This switch only picks the action label. An unknown type leaves the label empty, so
        // later messages begin with the status text alone.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                result = "登录";
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                result = "分享";
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                result = "支付";
                break;
            default:
                result = "";
                break;
        }

        Log.d(TAG, "handlerResp,result :" + result);

        switch (baseResp.errCode) {
            // Returning here skips the shared failure path below.
            case BaseResp.ErrCode.ERR_OK:
                result = result + "成功！";
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The round trip through JSON copies the SDK response's fields into
                    // WXBaseRespEntity, so getCode can read the auth code. This only works while
                    // the Gson field names of the two types match.
                    String json = new Gson().toJson(baseResp);
                    WXBaseRespEntity wxbase = new Gson().fromJson(json, WXBaseRespEntity.class);
                    getWxUserToken(WxConfig.APP_ID, WxConfig.APP_SECRET, wxbase.getCode(), listener);
                } else {
                    listener.onSuccess(result);
                }
                return;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = result + "取消！";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = result + "被拒绝！";
                break;
            case BaseResp.ErrCode.ERR_COMM:
                // ERR_COMM and ERR_UNSUPPORT replace the action label instead of appending to it.
                result = "该设备不支持此操作！ERR_COMM";
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                result = result + "失败！";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "该设备不支持此操作！";
                break;
            default:
                result = result + "异常！";
                break;
        }

        // A cancel gets no code suffix. Every other failure, for example ERR_AUTH_DENIED on a
        // login, ends with the label, the status text and the numeric code.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            result = result + "错误码：" + baseResp.errCode;
        }
        listener.onFailed(new Exception(result));
    }

    public static void getWxUserToken(String appid, String secret, String code, WXchatListener wXchatListener) {
        // The parameters are appended to WX_OAUTH2 as they are, so that constant has to end where
        // the appid value starts.
        String url = WxConfig.WX_OAUTH2 + appid + "&secret=" + secret + "&code=" + code;
        // Only the prefix and the app id are logged, so the secret and the code stay out of the
        // log.
        LogUtils.d(TAG, "getWxUserToken,url :" + WxConfig.WX_OAUTH2 + appid);
        WxHttpTask wxHttpTask = new WxHttpTask(url,
                new WxHttpTask.HttpReqListener() {
                    @Override
                    public void onSuccess(String msg) {
                        WXAccessTokenEntity entity = new Gson().fromJson(msg, WXAccessTokenEntity.class);
                        // A reply without access_token, such as an error body, is reported as a
                        // failure carrying the raw body.
                        if (entity == null || entity.getAccess_token() == null) {
                            wXchatListener.onFailed(new Exception(msg));
                            return;
                        }
                        getWxUserInfo(entity.getAccess_token(), entity.getOpenid(), wXchatListener);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        wXchatListener.onFailed(e);
                    }
                });
        // The request runs on the pool, so this method returns before the token arrives.
        ThreadPoolMgr.get().getThreadPool().execute(wxHttpTask);
    }

    public static void getWxUserInfo(String access_token, String openid, WXchatListener wXchatListener) {
        String url = WxConfig.WX_USERINFO + access_token + "&openid=" + openid;
        LogUtils.d(TAG, "getWxUserInfo,openid :" + openid);
        WxHttpTask wxHttpTask = new WxHttpTask(url,
                new WxHttpTask.HttpReqListener() {
                    @Override
                    public void onSuccess(String msg) {
                        JsonObject obj = new Gson().fromJson(msg, JsonObject.class);
                        // A reply with a nonzero errcode fails with the raw body. A body with no
                        // errcode field counts as success.
                        if (obj == null || (obj.has("errcode") && obj.get("errcode").getAsInt() != 0)) {
                            wXchatListener.onFailed(new Exception(msg));
                            return;
                        }
                        WXUserInfo entity = new Gson().fromJson(msg, WXUserInfo.class);
                        LogUtils.d(TAG, "getWxUserInfo,msg :" + msg);
                        wXchatListener.onLoginSuccess(entity);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        wXchatListener.onFailed(e);
                    }
                });
        // This method also returns at once; onLoginSuccess or onFailed comes later from the pool
        // task.
        ThreadPoolMgr.get().getThreadPool().execute(wxHttpTask);
    }


}
