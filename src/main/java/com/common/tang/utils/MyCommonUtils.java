/*
 * Static helpers for prompts, cache paths, string encryption and refreshing the user profile.
 * Members-only features let members through and send everyone else to the upgrade screen, either
 * at once or through a confirm dialog. encryptString and decryptString use the same key from
 * getPasswordOfAES, so one undoes the other. getAndSaveUserInfo fetches the profile
 * asynchronously, stores it in GlobalInfo.userInfo and on disk, and can then broadcast it over
 * EventBus.
 */
package com.common.tang.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import cn.suoqingning.db.R;

import com.blankj.utilcode.util.LogUtils;
import com.common.tang.activity.LoginActivity;
import com.common.tang.activity.PhotoViewActivity;
import com.common.tang.activity.VipUpdateActivity2;
import com.common.tang.dialog.CommonTTypeDialog;
import com.common.tang.dialog.RectangleDialog;
import com.common.tang.net.MethodsRequest;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.AESEncrypUtil;
import com.tang.project.utils.FileUtils;
import com.tang.project.utils.MyUtils;

import org.greenrobot.eventbus.EventBus;

public class MyCommonUtils {

    public static void showToastHighLight(Context context, String text){
        MyUtils.showToastWithBackground(context, text, Gravity.CENTER, R.drawable.bg_text_yellow);
    }

    //会员专享功能(及其提醒)
    public static boolean isVipAndVipHint(Context context) {
        // Members get true at once with no UI. Everyone else sees the upgrade screen and gets
        // false, so callers should stop the gated action on false.
        if (MyUtils.isVip()) {
            return true;
        }

        //提示开通vip
        MyUtils.startActivity(context, VipUpdateActivity2.class);

        return false;
    }

    public static String getCameraPath(Context context) {
        // Camera files go under a fixed cache subfolder that does not depend on the app name,
        // unlike getCachePath.
        return FileUtils.getExternalStorageCachePath("/daoban/cache/DCIM/Camera/");
    }

    /**
     * 进入图片放大页面
     * @param context
     * @param url
     */
    public static void showBigPicView(Context context, String url) {
        Bundle bundle = new Bundle();
        // The receiving screen gets the address only through this bundle key, so both sides must
        // use the same name.
        bundle.putString("img_url", url);
        MyUtils.startActivity(context, PhotoViewActivity.class, bundle);
    }

    public static String getCachePath(Context context) {
        // The folder name comes from the app_name string resource, so renaming the app moves the
        // cache folder.
        return FileUtils.getExternalStorageCachePath("/" + context.getString(com.rx.img.R.string.app_name) + "/");
    }

    public static String encryptString(String text) {
        return AESEncrypUtil.Encrypt(text, getPasswordOfAES());
    }

    public static String getPasswordOfAES() {
        // Both encryptString and decryptString read this value, so changing it leaves strings
        // encrypted earlier unreadable.
        return "AES_KEY_16_CHARS";
    }

    public static String decryptString(String text) {
        return AESEncrypUtil.Decrypt(text, getPasswordOfAES());
    }

    public static void getAndSaveUserInfo(final boolean notify, final Context context) {
        MethodsRequest.getUserInfo(new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> result) {
                // An unsuccessful response is dropped with no message and leaves the stored user
                // unchanged.
                if(MyUtils.isResponseSuccess(result)){
                    // The global user is overwritten even when the data is null, and that case is
                    // reported by the toast below.
                    GlobalInfo.userInfo = result.getData();
                    if (GlobalInfo.userInfo != null) {
                        LogUtils.d("thl: 更新用户信息" + GlobalInfo.userInfo.toString());
                        // 保存用户信息到本地
                        MyUtils.saveUserToLocal(context);

                        //是否通知有用户信息更新
                        if (notify) {
                            //通知用户信息更新
                            EventBus.getDefault().post(GlobalInfo.userInfo);
                            // Subscribers get two events in this order: first the UserVo itself,
                            // then a DataOperatMessage carrying code 12.
                            EventBus.getDefault().post(new DataOperatMessage(12));
                        }
                    } else {
                        MyUtils.showToast(context, "没有更新到用户信息");
                    }
                }
            }
        });
    }

    /*
   *  提示瞄一眼会员权益
   * */
    public static void hintUpdateVip(final Context context, FragmentManager fragmentManager) {
        String remind = "该功能为会员专属，\n升级会员即可拥有！";
        // The cancel button has no listener and outside taps are allowed to dismiss it. Only the
        // confirm button opens the upgrade screen.
        CommonTTypeDialog.newInstance(remind)
                .setOutCancel(true)
                .setCancel("下次", null)
                .setConfirm("马上升级", new OnDialogClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyUtils.startActivity(context, VipUpdateActivity2.class);
                    }
                }).show(fragmentManager);
    }


    /*
    *  去登录
    * */
    public static void hintLogin(final Context context) {
        // No new-task flag is set, so the context passed in must be an activity for this start to
        // work.
        context.startActivity(new Intent(context, LoginActivity.class));
    }


    public static void showCommonDialog(FragmentManager fragmentManager, String txt) {
        // Shows the given text in a RectangleDialog that uses the slide animation style.
        RectangleDialog.newInstance(txt)
                .setAnimStyle(com.tang.v.R.style.view_slide_anim)
                .show(fragmentManager);
    }


}
