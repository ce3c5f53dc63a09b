/*
 * Shows a web page in a WebView, with the URL, title and a full-screen flag read from the intent
 * extras. initializeView reads the extras, sets full screen or a title bar, finds the WebView and
 * configures its settings; initData then loads the URL through MyWebViewClient. The client shows a
 * loading dialog at each page start and closes it 100 ms after a page finishes. It keeps link
 * navigation inside the same WebView and cancels loads that hit certificate errors. The back key
 * walks the WebView history before leaving the screen.
 */
package com.common.tang.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.suoqingning.db.R;

import com.blankj.utilcode.util.LogUtils;
import com.common.tang.dialog.LoadNetDialog;

public class WebPageShowActivity extends MyBaseAppActivity {

    //region 声明
    String title;
    String url;
    boolean isFullScreen = false;

    WebView webView;
    ProgressDialog progressDialog;
    Handler handler = new Handler();
    WebViewClient webViewClient = new MyWebViewClient();
    //endregion

    //region 继承mybase方法
    @Override
    public void initializeView() {
        super.initializeView();

        // With no extras, url and title stay null and isFullScreen stays false, so no title bar is
        // set and loadWeb returns without loading anything.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("key_WEB_url");
            title = bundle.getString("key_web_title");
            isFullScreen = bundle.getBoolean("KEY_IS_FULL_SCREEN");
        }

        if (isFullScreen) {
            //设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            // A title bar appears only when not full screen and the title is non-empty.
            if (!TextUtils.isEmpty(title)) {
                super.initPubTitleBar(title, true);
            }
        }


        webView = findViewById(R.id.wv_constellation_pair);
        initial();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_webview_common;
    }

    public void initial() {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);//允许调用Javascript
        setting.setLoadWithOverviewMode(true); // 缩放内容以适应屏幕宽度
        setting.setSupportZoom(true);//可缩放放大
        setting.setDefaultTextEncodingName("UTF-8");//设置默认编码
        setting.setBuiltInZoomControls(true); // 设置显示缩放按钮
        setting.setUseWideViewPort(true);// 支持viewport宽度设置
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置显示方式
        // Fixes text zoom at 100 percent on top of the wide-viewport and overview-mode layout set
        // above.
        setting.setTextZoom(100);
    }

    @Override
    public void initData() {
        loadWeb();
    }

    //endregion


    //region 内部方法
    public void loadWeb() {
        // A null or empty URL leaves the WebView blank and never attaches the client, so no
        // loading dialog appears.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    //endregion


    //region webview 简单设置
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap bitmap) {
            // A new dialog is created on every page start. Redirects can start several pages, so
            // the earlier dialog is dismissed before the newest one replaces it in the field.
            runOnUiThread(() -> {
                LogUtils.d("thl eee [ConstellationPairActivity]  url:" + url);
                dismissProgressDialog();
                showloadingDialog();
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The dialog is closed 100 ms later through the main-thread handler rather than at
            // once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            }, 100);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every clicked URL in the same WebView and returns true, so navigation stays
            // inside this screen.
            view.loadUrl(url);
            return true;
        }

        // 证书错误时拒绝加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling stops the load of any page whose certificate fails.
            handler.cancel();
        }

        /**
         * Load errors are ignored, so the only feedback is the dialog closing when onPageFinished
         * runs.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while WebView history exists; only after that does it
        // close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any exception thrown by dismiss is ignored, and a null dialog is skipped.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void showloadingDialog() {
        // Each call creates a new dialog and overwrites the field, which is why callers dismiss
        // the old one first. The user can cancel it by pressing back or touching outside it.
        progressDialog = new LoadNetDialog(mContext, com.tang.v.R.style.dialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }

    //endregion
}
