/*
 * Sends media and links from the app to WeChat and QQ, either through the WeChat open SDK, through
 * TencentHelper, or by firing explicit Android intents at the target app. An instance holds the
 * share state: a type constant, a file path and a raw resource id. setMediaInfo or setRawMediaInfo
 * must fill that state before showShareDialog, and the dialog callbacks read it to choose an
 * image, file or webpage share. The static methods work without an instance and report to two
 * shared static listeners. Webpage shares take their title, description and URL from
 * GlobalInfo.configShareVo when it is set, and fall back to app resources otherwise.
 */
package com.common.tang.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.qq.bean.ShareBean;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.WxConfig;
import apache.rio.kluas_third.wx.utils.Util;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.rx.img.R;
import com.tang.project.config.GlobalInfo;
import com.tang.project.utils.MyUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class ShareHelper {

    private static final String TAG = "ShareUtils";

    /**
     * Activity used for dialogs, resources and SDK calls by the instance methods; it is held for
     * the helper's lifetime.
     */
    protected Activity context;
    public ShareHelper(Activity context) {
        this.context = context;
    }
    /**
     * Values for type. Anything other than IMG_TYPE or SOUND_TYPE, including the default 0, takes
     * the webpage branch in the dialog callbacks.
     */
    public final static int IMG_TYPE = 1;
    public final static int SOUND_TYPE = 2;
    public static final int COMMON_SHARE = 3;

    /**
     * Share state read by the dialog callbacks. rawId stays 0 unless setRawMediaInfo resolves a
     * raw resource, and a positive rawId makes the sound branches of onWX and onQQ do nothing.
     */
    private int type;
    private String mediaPath;
    private int rawId;

    public final static int SEND_QQ_TYPE =1 ;
    public final static int SEND_WX_TYPE =2 ;
    public final static int SEND_DOUYIN_TYPE =3 ;

    /**
     * Each of these opens the named app's launcher screen, or shows a toast asking the user to
     * install it.
     */
    public static void startQQPage(Context context) {
        startSharePage(context,"com.tencent.mobileqq", "QQ");
    }
    public static void startWeChatPage(Context context) {
        startSharePage(context,"com.tencent.mm", "微信");
    }

    public static void startDouyinPage(Context context) {
        startSharePage(context,"com.ss.android.ugc.aweme", "抖音");
    }
    /**
     * Shares a local file by an explicit ACTION_SEND to the target app's share activity; see
     * shareMsg.
     */
    public static void shareQQ(Context context,String mediaPath){
        shareMsg(context,"com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "QQ",mediaPath);
    }
    public static void shareWeChat(Context context,String mediaPath){
        shareMsg(context,"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信",mediaPath);
    }

    /**
     * Scene 0 sends the image to a WeChat chat and scene 1 sends it to Moments; the transaction is
     * "wx_img" plus the current time in milliseconds.
     */
    public static void shareWeChatWithPicPath(Context context, String picPath) {
        WXSharePic(context,"wx_img",0,picPath,weixinChatListener);
    }

    public static void sharePYQWithPicPath(Context context, String picPath) {
        WXSharePic(context,"wx_img",1,picPath,weixinChatListener);
    }

    /**
     * Sends a local image through TencentHelper using the same req_type and imageLocalUrl keys as
     * the local-image branch of shareToQQAndQQZONE, but with cflag 2; results go to
     * tencentListener.
     */
    public static void shareQQWithPicPath(Activity context, String picPath) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl", picPath);
        bundle.putString("appName", context.getString(R.string.app_name));
        bundle.putInt("cflag", 2);
        TencentHelper.toTencentShare(context, tencentListener, bundle);
    }

    /**
     * Reads the MIME type from the file's media metadata. Returns "text/plain" when the path is
     * null or the retriever throws a RuntimeException, for example on a file it cannot open;
     * otherwise the extracted value is returned unchanged.
     */
    public static String getMimeType(String mediaPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String mime = "text/plain";
        if (mediaPath != null) {
            try {
                mmr.setDataSource(mediaPath);
                mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException ex) {
            }
        }
        return mime;
    }

    /**
     * Only the component of the package's launch intent is reused. A fresh MAIN/LAUNCHER intent
     * with FLAG_ACTIVITY_NEW_TASK is started, so the call works from any Context, not only from an
     * Activity.
     */
    private static void startSharePage(Context context,String packageName, String appName) {
        boolean isInstalled = TencentHelper.isAppInstalled(context, packageName);
        if (!isInstalled) {
            MyUtils.showToast(context, "请先安装" + appName);
            return;
        }else {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            Intent resultIntent = new Intent(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = intent.getComponent();
            resultIntent.setComponent(cn);
            context.startActivity(resultIntent);
        }
    }

    private static void shareMsg(Context context,String packageName, String actityName, String appName,String mediaPath) {
        boolean isInstalled = TencentHelper.isAppInstalled(context, packageName);
        if (!isInstalled) {
            MyUtils.showToast(context, "没有安装" + appName);
            return;
        }else {

            File input = new File(mediaPath);
            // The file is exposed under the authority "<app package>.fileprovider", so a provider
            // with that authority and paths covering mediaPath must be declared; otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider", new File(mediaPath));
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the content URI, and setClassName sends
            // the intent straight to the named activity instead of through a chooser.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(getMimeType(mediaPath));
            // getMimeType runs again here, so the file's metadata is read a second time just for
            // the log.
            LogUtils.d("thl  MimeType:"+getMimeType(mediaPath));
            intent.setClassName(packageName, actityName);
            context.startActivity(intent);

        }
    }

    /**
     * Prepares a file-based share. rawId is not reset, so a positive value from an earlier
     * setRawMediaInfo still blocks the sound file shares.
     */
    public void setMediaInfo(int type,String mediaPath){
         this.type = type;
         this.mediaPath = mediaPath;
    }

    /**
     * Resolves rawName to a raw resource id through MyUtils; mediaPath is left unchanged.
     */
    public void setRawMediaInfo(int type,String rawName){
        this.type = type;
        this.rawId = MyUtils.getRawResId(context,rawName);
    }

    /**
     * Builds the share dialog and routes each button to a share path chosen by the current type.
     * shareLogo is a drawable resource id used as the webpage thumbnail, and every callback
     * dismisses the dialog after starting its share.
     */
    public void showShareDialog(boolean isShowBottom,int shareLogo) {
        AlertDialog dialog = MyDialogHelper.getInstance().createShareDialog(context,
                0,
                cn.suoqingning.db.R.mipmap.icon_weixin,
                cn.suoqingning.db.R.mipmap.icon_pengyouquan,
                cn.suoqingning.db.R.mipmap.icon_qq,
                0,
                new ShareCallback() {
                    @Override
                    public void onWX(AlertDialog dialog) {
                        // Example: IMG_TYPE sends mediaPath as an image to a chat; SOUND_TYPE with
                        // rawId 0 sends the file by intent; COMMON_SHARE sends the configured
                        // webpage with scene 0.
                        switch (type){
                            case IMG_TYPE:
                                shareWeChatWithPicPath(context, mediaPath);
                                break;
                            case SOUND_TYPE:
                                if (rawId <= 0){
                                    shareWeChat(context, mediaPath);
                                }
                                break;
                            default:
                                goShare(context, 0,shareLogo, weixinChatListener);
                                break;
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onPYQ(AlertDialog dialog) {
                        switch (type){
                            case IMG_TYPE:
                                sharePYQWithPicPath(context, mediaPath);
                                break;
                            case SOUND_TYPE:
                                // Moments receives the sound as an SDK file object rather than
                                // through an intent, and this branch does not check rawId.
                                WXShareSound("wx_music", 1,mediaPath, weixinChatListener);
                                break;
                            default:
                                goShare(context, 1,shareLogo, weixinChatListener);
                                break;
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onQQ(AlertDialog dialog) {
                        // Every non-sound type, IMG_TYPE included, goes to the webpage share,
                        // because 2 is not the local-image value.
                        if (type == SOUND_TYPE){
                            if (rawId <= 0){
                                shareQQ(context, mediaPath);
                            }
                        }else {
                            shareToQQAndQQZONE(2);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onQQZone(AlertDialog dialog) {
                        // Always shares mediaPath as a local image, whatever type is set.
                        shareToQQAndQQZONE(1);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancle(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // Stretches the shown dialog's window to full width and content height, and pins it to the
        // bottom edge.
        if (isShowBottom) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Shared static listener for WeChat results. Both callbacks log and toast; onSuccess shows the
     * string it receives.
     */
    public static WXchatListener weixinChatListener = new WXchatListener() {

        @Override
        public void onFailed(Exception e) {
            LogUtils.d(TAG, "wxshare,onFailed :" + e.getMessage());
            ToastUtils.showShort(e.getMessage());
        }

        @Override
        public void onSuccess(String from) {
            super.onSuccess(from);
            LogUtils.d(TAG, "wxshare,onSuccess :" + from);
            ToastUtils.showShort(from);
        }
    };

    /**
     * scene is the WeChat target: 0 for a chat, 1 for Moments. When soundPath is empty,
     * mediaObject stays null and the request is still sent.
     */
    public void WXShareSound(String transaction,int scene,String soundPath, WXchatListener listener){
        IWXAPI api = WXAPIFactory.createWXAPI(context, WxConfig.APP_ID, true);
        api.registerApp(WxConfig.APP_ID);
        // When the client is not installed, the listener gets an Exception whose message asks the
        // user to install WeChat, and weixinChatListener shows that message as a toast.
        if (api != null && api.isWXAppInstalled()) {
            WXFileObject fileObject = null;
            if (!TextUtils.isEmpty(soundPath)) {
                fileObject = new WXFileObject();
                fileObject.filePath = soundPath;
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = fileObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is the prefix plus the current milliseconds: "wx_music" at 1234
            // gives "wx_music1234", so calls made in different milliseconds get distinct ids.
            req.transaction = transaction + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;

            api.sendReq(req);
        }else{
            listener.onFailed(new Exception("操作失败，请安装微信客户端！"));
        }

    }

    /**
     * Image counterpart of WXShareSound. An empty imgPath leaves mediaObject null, and the request
     * is still sent.
     */
    public static void WXSharePic(Context context, String transaction, int scene, String imgPath, WXchatListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WxConfig.APP_ID, true);
        api.registerApp(WxConfig.APP_ID);
        if (api != null && api.isWXAppInstalled()) {
            WXImageObject object = null;
            if (!TextUtils.isEmpty(imgPath)) {
                object = new WXImageObject();
                object.setImagePath(imgPath);
            }
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = object;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = transaction + Long.toString(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;

            api.sendReq(req);
        } else {
            listener.onFailed(new Exception("操作失败，请安装微信客户端！"));
        }
    }

    /**
     * Shared QQ listener; it only logs results.
     */
    public static TencentListener tencentListener = new TencentListener() {

        @Override
        public void onFailed(Exception e) {
            LogUtils.e(TAG, "qq error:" + e.getMessage());
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            LogUtils.e(TAG, "onSuccess :qq share result:" + result);
        }
    };

    /**
     * @param qzone 1 为分享本地图片到QQ空间，其他值分享网页到QQ
     */
    private void shareToQQAndQQZONE(int qzone) {
        Bundle bundle = new Bundle();
        // qzone == 1 sends mediaPath as a local image; any other value sends a webpage card.
        if (qzone == 1) {
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", mediaPath);
        } else {
            bundle.putInt("req_type", 1);
            // Without a server config, the card uses app resource strings and fixed URLs.
            if (GlobalInfo.configShareVo == null) {
                bundle.putString("title", context.getString(R.string.app_name));
                bundle.putString("summary", context.getString(com.tang.v.R.string.share_description));
                bundle.putString("targetUrl", "http://www.baidu.com");
                bundle.putString("imageUrl", "http://dev.share-assets.example/diary/res/share_icon/share_icon_ac39786e-8fd2-4595-a218-935a3a81ecb2.png");
            } else {
                String url = GlobalInfo.configShareVo.getUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    GlobalInfo.configShareVo.setUrl("http://" + url);
                }
                bundle.putString("title", GlobalInfo.configShareVo.getTitle());
                bundle.putString("summary", GlobalInfo.configShareVo.getDescription());
                bundle.putString("targetUrl", GlobalInfo.configShareVo.getUrl());
                bundle.putString("imageUrl", GlobalInfo.configShareVo.getIcon());
            }
        }
        bundle.putString("appName", context.getString(R.string.app_name));
        // cflag carries qzone unchanged, so onQQ sends 2 and onQQZone sends 1.
        bundle.putInt("cflag", qzone);

        TencentHelper.toTencentShare(context, tencentListener, bundle);

    }

    /**
     * Callbacks the share dialog invokes with itself, so each handler can dismiss it.
     */
    public static interface ShareCallback {
        void onWX(AlertDialog dialog);

        void onPYQ(AlertDialog dialog);

        void onQQ(AlertDialog dialog);

        void onQQZone(AlertDialog dialog);

        void onCancle(AlertDialog dialog);
    }

    /**
     * Shares a webpage card to WeChat. onWX passes scene 0 for a chat and onPYQ passes 1 for
     * Moments.
     */
    public void goShare(Context context,int scene,int shareIcon, WXchatListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WxConfig.APP_ID, true);
        api.registerApp(WxConfig.APP_ID);
        if (api != null) {
            if (!api.isWXAppInstalled()) {
                listener.onFailed(new Exception("操作失败，请安装微信客户端！"));
            } else {
                ShareBean bean = new ShareBean();
                bean.setIsSwitch(1);
                if (GlobalInfo.configShareVo == null) {
                    bean.setTitle(context.getString(R.string.app_name));
                    bean.setDescription(context.getString(com.tang.v.R.string.share_description));
                    bean.setUrl("http://www.baidu.com");
                } else {
                    bean.setTitle(GlobalInfo.configShareVo.getTitle());
                    bean.setDescription(GlobalInfo.configShareVo.getDescription());
                    bean.setUrl(GlobalInfo.configShareVo.getUrl());
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = bean.getUrl();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = bean.getTitle();
                msg.description = bean.getDescription();
                // The shareIcon resource is decoded, scaled to 150 by 150 pixels and encoded into
                // thumbData. The decoded bitmap is recycled only after sendReq, once the scaled
                // copy has been encoded.
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), shareIcon);
                msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(thumb, 150, 150, true), true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
                thumb.recycle();
            }
        }
    }

    /**
     * A null type yields just the current milliseconds; otherwise the type is prefixed, so
     * "webpage" at 1234 gives "webpage1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
