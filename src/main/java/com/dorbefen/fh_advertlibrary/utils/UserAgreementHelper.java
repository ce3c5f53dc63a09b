/*
 * Asks for confirmation and, on confirm, wipes the app's user data through ActivityManager; the
 * system also ends the app's process. Cancel only closes the dialog.
 */
package com.dorbefen.fh_advertlibrary.utils;

import android.app.ActivityManager;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * 撤回隐私授权：确认后清除应用数据（含已同意协议的记录），下次启动重新显示协议
 */
public class UserAgreementHelper {

    /**
     * The context has to be able to host an AppCompat AlertDialog, that is, an activity with an
     * AppCompat theme.
     */
    public static void revokeUserAgreementAuthorize(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("撤回隐私授权")
                .setMessage("撤回后将清除本应用的全部数据并退出应用，下次启动需重新同意用户协议与隐私政策。")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定撤回", (dialog, which) -> {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    am.clearApplicationUserData();
                })
                .show();
    }
}
