/*
 * Sends login, web-page share and payment requests to the installed WeChat app through the open
 * SDK. Each method creates an IWXAPI and registers it under WxConfig.APP_ID. It then reports
 * ERROR_NO_APP through the listener if WeChat is missing, otherwise it sends the request. Results
 * come back later as BaseResp values of the kind WxMgr.handlerResp interprets, not through these
 * methods. Sharing first downloads the icon on a new thread to build the thumbnail.
 */
package apache.rio.kluas_third.wx.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.WxConfig;
import apache.rio.kluas_third.wx.bean.WxPayBean;
import apache.rio.kluas_third.wx.utils.Util;

import com.blankj.utilcode.util.LogUtils;
import com.tang.project.bean.response.Res_Share;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WxRequest {
    private static final String TAG = WxRequest.class.getSimpleName();

    public static void goLogin(Context context, WXchatListener wXchatListener) {
        LogUtils.d("thl eee WxConfig.APP_ID:"+WxConfig.APP_ID);
        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(context, WxConfig.APP_ID, true);
        mIWXAPI.registerApp(WxConfig.APP_ID);
        SendAuth.Req wxLoginReq = new SendAuth.Req();
        // The snsapi_userinfo scope is what allows the later profile fetch in WxMgr.getWxUserInfo,
        // not just an openid.
        wxLoginReq.scope = "snsapi_userinfo";
        wxLoginReq.state = "wechat_sdk_微信登录";

        if (mIWXAPI != null) {
            if (mIWXAPI.isWXAppInstalled()) {
                mIWXAPI.sendReq(wxLoginReq);
            } else {
                // Only the missing-app case reports here. A sent request's outcome arrives
                // asynchronously.
                wXchatListener.onFailed(new Exception(WxConfig.ERROR_NO_APP));
            }
        }
    }



    /**
     * 以网页形式分享到 targetScene 指定的场景，缩略图从 bean 的图标地址下载
     */
    public static void goShare(final Context context, final Res_Share bean, final int targetScene, WXchatListener wxChatListener) {
        // 以下是分享参数部分
        final IWXAPI api = WXAPIFactory.createWXAPI(context, WxConfig.APP_ID, true);
        api.registerApp(WxConfig.APP_ID);

        if (api != null) {
            if (api.isWXAppInstalled()) {
                // The icon download is blocking network I/O, which Android forbids on the main
                // thread, so message building and sendReq run on this thread.
                new Thread() {
                    @Override
                    public void run() {

                        // 初始化一个WXWebpageObject对象，填写分享的网页地址
                        final WXWebpageObject webpageObj = new WXWebpageObject();
                        webpageObj.webpageUrl = bean.getUrl();

                        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                        final WXMediaMessage msg = new WXMediaMessage(webpageObj);
                        msg.title = bean.getTitle();
                        msg.description = bean.getDescription();

                        // Returns null on a bad URL, an I/O error or undecodable data. The share
                        // then goes out without a thumbnail.
                        Bitmap bitmap = getBitmapFromNetWork(bean.getIcon());//获取图片

                        // 设置缩略图
                        if (bitmap != null) {
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WxConfig.THUMB_SIZE,
                                    WxConfig.THUMB_SIZE, true);
                            // createScaledBitmap can return the same instance when no scaling is
                            // needed. Recycling it then would destroy the thumbnail, so only a
                            // distinct original is recycled.
                            if (thumbBmp != bitmap) {
                                bitmap.recycle();
                            }
                            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                        }

                        // 构造一个Req
                        final SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Gives each request a unique transaction tag. For example, if the current
                        // millis are 1234, the tag is "webpage1234".
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = targetScene;
                        // 调用api接口发送数据到微信
                        api.sendReq(req);
                    }
                }.start();

            } else {
                wxChatListener.onFailed(new Exception(WxConfig.ERROR_NO_APP));
            }
        }
    }

    private static String buildTransaction(final String type) {

        // A null type yields just the millisecond digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public static void goPay(Context context, WxPayBean wxpayBean, final WXchatListener wXchatListener) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, WxConfig.APP_ID, true);
        wxapi.registerApp(WxConfig.APP_ID);
        if (wxapi != null) {
            if (wxapi.isWXAppInstalled()) {

                PayReq pReq = new PayReq();
                // All fields are copied unchanged from the bean, so the signature must have been
                // computed elsewhere over exactly these values.
                pReq.appId = wxpayBean.getAppid();
                pReq.partnerId = wxpayBean.getPartnerid();
                pReq.prepayId = wxpayBean.getPrepayid();
                pReq.packageValue = wxpayBean.getPackage();
                pReq.nonceStr = wxpayBean.getNoncestr();
                pReq.timeStamp = wxpayBean.getTimestamp();
                pReq.sign = wxpayBean.getSign();
                // sendReq only reports whether the request was handed to WeChat. A true result is
                // not a completed payment.
                boolean isReq = wxapi.sendReq(pReq);
                if (!isReq) {
                    wXchatListener.onFailed(new Exception("微信支付请求失败！"));
                }
            } else {
                wXchatListener.onFailed(new Exception(WxConfig.ERROR_NO_APP));
            }
        }

    }

    /**
     * Fetches and decodes an image, returning null for any failure rather than throwing.
     */
    private static Bitmap getBitmapFromNetWork(String url) {
        Bitmap bitmap = null;
        URL imageURL = null;
        try {
            imageURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (imageURL == null) {
            return null;
        }
        try {
            HttpURLConnection con = (HttpURLConnection) imageURL.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream inputStream = con.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, and that null is
            // passed on to the caller.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
