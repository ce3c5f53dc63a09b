// Stand-in for the h5lib tab web page (not the real library): a Fragment whose WebView loads the
// URL given to initBundle; the other arguments are kept in the bundle only.
package cn.sqcat.h5lib.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class TabLoadH5Fragment extends Fragment {
    public static final String ARG_BUSINESS_ID = "businessId";
    public static final String ARG_URL = "url";
    public static final String ARG_JS_METHOD = "jsMethod";
    public static final String ARG_USER_ID = "userId";
    public static final String ARG_FLAG = "flag";

    public static Bundle initBundle(String businessId, String url, String jsMethod, String userId, boolean flag) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_BUSINESS_ID, businessId);
        bundle.putString(ARG_URL, url);
        bundle.putString(ARG_JS_METHOD, jsMethod);
        bundle.putString(ARG_USER_ID, userId);
        bundle.putBoolean(ARG_FLAG, flag);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null && getArguments().getString(ARG_URL) != null) {
            webView.loadUrl(getArguments().getString(ARG_URL));
        }
        return webView;
    }
}
