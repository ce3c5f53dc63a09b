/*
 * Shows a web page in a plain Android Dialog that spans the screen width, wraps its height and
 * sits centred over a half-dimmed background. The constructor stores the context and the URL.
 * onCreate sets the layout and window attributes and then calls initView, which configures the
 * WebView, loads the URL and exposes a JavaScript object named "KuYinExt". Page script can call
 * closeWindow on that object to dismiss the dialog; touching outside the dialog or pressing back
 * also dismisses it.
 */
package com.common.tang.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.suoqingning.db.R;

import java.util.Objects;

/**
 * Dialog加载网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class VideoDialog extends Dialog {
    private WebView mWebView;
    private String urlPath;
    private Context mContext;
    private static final String TAG="VideoDialog";
    public VideoDialog(Context context, String url) {
        super(context);
        mContext = context;
        urlPath = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video);
        // The attributes are read, changed and written back; the changes take effect only through
        // setAttributes.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // 0.5f dims the content behind the dialog by half.
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);
        // 设置触摸dialog以外的区域会dismiss
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent); //不会影响内部背景颜色
        initView();
    }

    /**
     * 初始化一些值
     */
    public void initView() {
        mWebView = findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        // setMixedContentMode exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setBuiltInZoomControls(false);
        //设置支持JS
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //视频播放不需要用户交互
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        Log.e(TAG,"===urlPath："+urlPath);
        // The URL comes straight from the constructor; nothing checks it for null before loading.
        mWebView.loadUrl(urlPath);
        //设置交互接口
        mWebView.addJavascriptInterface(new MyJavascriptInterface(mContext), "KuYinExt");
    }


    /**
     * h5交互关闭窗口
     */
    public class MyJavascriptInterface {
        private Context context;

        public MyJavascriptInterface(Context context) {
            this.context = context;
        }

        // HTML调用的方法
        @JavascriptInterface
        public void closeWindow() {
            Log.e(TAG,"====closedialog");
            // Calls the enclosing dialog's dismiss. Methods marked @JavascriptInterface are
            // invoked on a WebView background thread, not on the UI thread.
            dismiss();
        }
    }
}
