/*
 * Starts the app's data on launch: opens the LitePal database, restores the cached user, then
 * sends two network requests whose results land in shared GlobalInfo fields. The start request
 * saves the returned user, encrypted, in preferences under login_info, which getUserInfoFromLocal
 * decrypts and parses on a later launch. After that it runs a three-day trial check that can mark
 * the user as VIP. Because the local user is restored before the requests go out,
 * GlobalInfo.userInfo holds the cached value until the server replies.
 */
package com.common.tang.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.common.tang.MyApplication;
import com.common.tang.net.MethodsRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.response.GoodsInfoCliVo;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.MyUtils;
import com.tang.project.utils.SPUtils;

import java.util.List;

import org.litepal.tablemanager.Connector;

public class AppInitialHelper {
    /**
     * Preferences file that vipSetting uses only for the first-use timestamp.
     */
    private static final String PREF_NAME = "MyAppPrefs";
    private static final String FIRST_USE_TIME_KEY = "first_use_time";

    public static void initApp(Context context) {
        Connector.getDatabase();
        getUserInfoFromLocal(context);
        appStartRequest(context);
        getBuyPrice(context);
    }

    public static void getBuyPrice(Context context) {
        MethodsRequest.getVipInfo(new BaseObserver<BaseEntity<List<GoodsInfoCliVo>>>() {
            @Override
            public void onNext(BaseEntity<List<GoodsInfoCliVo>> listBaseEntity) {
                if (MyUtils.isResponseSuccess(listBaseEntity)) {
                    List<GoodsInfoCliVo> goodsInfoCliVos = listBaseEntity.getData();
                    // An empty list leaves any earlier GlobalInfo.goodsInfoCliVos in place.
                    if (goodsInfoCliVos.size() > 0) {
                        GlobalInfo.goodsInfoCliVos = goodsInfoCliVos;
                    }

                }
            }

        });
    }

    public static void appStartRequest(Context context) {
        MethodsRequest.appStart(new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> s) {
                if (MyUtils.isResponseSuccess(s)) {
                    UserVo user = s.getData();
                    // A successful response replaces the user restored from local storage, even
                    // when its data is null.
                    GlobalInfo.userInfo = user;
                    Log.d("yxdyxd", String.valueOf(GlobalInfo.userInfo));
                    if (GlobalInfo.userInfo != null) {
                        // Only a non-null user is persisted; its toString form is encrypted, and
                        // that is what getUserInfoFromLocal later decrypts and parses with Gson.
                        String encryptString = MyUtils.encryptString(GlobalInfo.userInfo.toString());
                        SPUtils.put(context, "login_info", encryptString);
                    }
                } else {
                    com.blankj.utilcode.util.LogUtils.d("thl aaa", "error : ");
                    Log.d("yxdyxd", "error : ");
                }
                // Runs after both successful and unsuccessful responses but not from onError, so a
                // failed request skips the trial check for this launch.
                vipSetting();


            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.d("yxdyxd", "error : ");
                com.blankj.utilcode.util.LogUtils.e("thl aaa", " error : " + e.getMessage());
            }
        });
    }

    // 根据首次使用时间设置试用期内的会员状态
    private static void vipSetting() {
        // Uses the application context rather than the caller's. A stored value of -1, the
        // default, means no first-use time has been saved yet.
        SharedPreferences sharedPreferences = MyApplication.mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long firstUseTime = sharedPreferences.getLong(FIRST_USE_TIME_KEY, -1);

        if (firstUseTime == -1) {
            // 首次使用，记录当前时间
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(FIRST_USE_TIME_KEY, System.currentTimeMillis());
            editor.apply();
            // On the very first run only isFree is set; the user's VIP flag is not touched until a
            // later run.
            GlobalInfo.isFree = true;
            return;
        }

        // 3*24*60*60*1000 is 259,200,000, within int range, so the int product does not overflow
        // before it is widened to long.
        long threeDaysInMillis = 3 * 24 * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();

        // For example, a first use two days ago gives 172,800,000, which is not above the limit,
        // so the else branch sets VIP to 1 and leaves isFree unchanged. Past 259,200,000 only
        // isFree is cleared, and the VIP flag stays as it is.
        if (currentTime - firstUseTime > threeDaysInMillis) {
            GlobalInfo.isFree = false;
            return;
        } else {
            if (GlobalInfo.userInfo != null) {
                GlobalInfo.userInfo.setVip(1);
            } else {
                // A user object is created when none exists so that the trial VIP flag can still
                // be set.
                GlobalInfo.userInfo = new UserVo();
                GlobalInfo.userInfo.setVip(1);
            }
        }
    }

    public static void getUserInfoFromLocal(Context context){
        // The empty default means nothing was saved, and userInfo is then left as it was.
        String userEncrypt = (String) SPUtils.get(context, "login_info", "");
        if(!TextUtils.isEmpty(userEncrypt)){
            String userStr = MyUtils.decryptString(userEncrypt);
            GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping();
            Gson gson = gsonBuilder.create();
            GlobalInfo.userInfo = gson.fromJson(userStr, UserVo.class);
            com.blankj.utilcode.util.LogUtils.d("thl aaa", "userInfo : "+userStr);
        }
    }
}
