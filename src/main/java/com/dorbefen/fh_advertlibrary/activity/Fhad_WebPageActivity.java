/*
 * Shows a web page under a title bar. openActivity passes the URL and title as extras, and back
 * first steps through the page history before closing the screen.
 */
package com.dorbefen.fh_advertlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.suoqingning.db.R;

/**
 * 网页页面：用户协议、隐私政策等
 */
public class Fhad_WebPageActivity extends AppCompatActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";

    private WebView webView;

    public static void openActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, Fhad_WebPageActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        // Starting an activity from a non-Activity context needs a new task, or the platform
        // throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fhad_activity_web_page);
        TextView title = findViewById(R.id.fhad_tv_title);
        title.setText(getIntent().getStringExtra(KEY_TITLE));
        // The back icon goes through onBackPressed, so it also steps back in the page history
        // first.
        findViewById(R.id.fhad_iv_back).setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.fhad_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links would open outside this WebView.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(KEY_URL);
        // A null or empty URL leaves the view blank.
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
