package apache.rio.kluas_third.qq;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import apache.rio.kluas_third.qq.bean.QQUserInfo;

import com.google.gson.Gson;

/**
 * Stand-in for the project's wrapper over the QQ SDK (the SDK is not served and sign-in is not
 * rebuilt). Without the QQ app a request fails at once. With it, the request waits for QQ's answer,
 * which comes in through onLoginAnswer / onShareAnswer; nothing answers by itself.
 */
public class TencentHelper {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * Only one request of each kind is pending at a time. A new request replaces the old listener,
     * which then never hears back.
     */
    private static TencentListener pendingLogin;
    private static TencentListener pendingShare;

    public static void toTencentlogin(Context context, TencentListener listener) {
        if (!isAppInstalled(context, QQ_PACKAGE)) {
            // Without QQ the failure is reported at once, on the caller's thread.
            listener.onFailed(new Exception("请先安装QQ"));
            return;
        }
        pendingLogin = listener;
    }

    public static void toTencentShare(Context context, TencentListener listener, Bundle params) {
        if (!isAppInstalled(context, QQ_PACKAGE)) {
            listener.onFailed(new Exception("请先安装QQ"));
            return;
        }
        pendingShare = listener;
    }

    /**
     * QQ's sign-in answer: the openId and the user-info JSON.
     */
    public static void onLoginAnswer(String openId, String userInfoJson) {
        TencentListener listener = pendingLogin;
        // The listener is cleared before the callback, so a new request made inside it is kept. An
        // answer with nothing pending is dropped.
        pendingLogin = null;
        if (listener != null) {
            listener.onLoginSuccess(new Gson().fromJson(userInfoJson, QQUserInfo.class), openId);
        }
    }

    /**
     * QQ's share answer.
     */
    public static void onShareAnswer(String result) {
        TencentListener listener = pendingShare;
        pendingShare = null;
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup that finds no such package means not installed.
            return false;
        }
    }
}
