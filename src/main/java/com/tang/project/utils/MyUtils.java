/*
 * Static helpers shared across the app, grouped around a few concerns. They read the logged-in
 * user held in GlobalInfo.userInfo (login, VIP and expiry checks, display name, id), fill request
 * beans with device and build data, and encrypt and persist the user record. They also keep small
 * preference-backed flags through PreferenceConfig and wrap Android calls for toasts, activity
 * launching, permissions, services and resources. All the user checks read the same static
 * userInfo, so their answers change as soon as login code or cancelUser replaces it. cancelUser
 * trims userInfo and then calls saveUserToLocal, which writes the encrypted result through
 * SPUtils.
 */
package com.tang.project.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbefen.commonframe.config.PreferenceConfig;
import com.dorbefen.fh_advertlibrary.config.AppBuildConfig;
import com.dorbefen.fh_advertlibrary.utils.Fhad_DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.BaseRequestBean;
import com.tang.project.bean.response.DayVo;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.config.TestConfig;
import com.tang.project.listener.IOnGrantedPermission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MyUtils {
    /**
     * Returns TestConfig.IS_PRODUCT_ENVIRONMENT unchanged: true when that flag is true, false
     * otherwise.
     */
    public static boolean isMyDebug() {
        boolean result = false;
        if (TestConfig.IS_PRODUCT_ENVIRONMENT) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Copies every field declared directly on targetObj's class into the same-named field of
     * oldObj by reflection, and returns oldObj; targetObj is not modified. Only getDeclaredFields
     * is used, so inherited fields are not copied. A field with no match in oldObj's class only
     * prints a stack trace, and the loop goes on to the next field.
     */
    public static Object objectClone(Object oldObj, Object targetObj) {
        for (Field targetFields : targetObj.getClass().getDeclaredFields()) {
            targetFields.setAccessible(true);
            try {
                Field oldFieds = oldObj.getClass().getDeclaredField(targetFields.getName());
                oldFieds.setAccessible(true);
                oldFieds.set(oldObj, targetFields.get(targetObj));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return oldObj;
    }

    /**
     * Replaces the value of the first "data" key in JSON text by splicing strings, without parsing
     * it. The replaced span runs from the first double quote after that key's colon to the next
     * double quote, so the existing value must be a quoted string with no quote inside it.
     * Example: source {"code":0,"data":"x","msg":"ok"} with TargetData [1,2] gives
     * {"code":0,"data":[1,2],"msg":"ok"}; with TargetData abc it gives "data":"abc".
     */
    public static String getAssembleResult(String sourceResponse, String TargetData) {
        int mSymbol;
        int finalSymbol;
        StringBuilder result = new StringBuilder();
        int middleQuMarkIndex = sourceResponse.indexOf("data\":");
        mSymbol = sourceResponse.indexOf(":", middleQuMarkIndex + 1);
        // Moves from the colon to the opening quote of the value; startStr then ends just before
        // that quote.
        mSymbol = sourceResponse.indexOf("\"", mSymbol);
        String startStr = sourceResponse.substring(0, mSymbol);
        // finalSymbol is the closing quote of the old value, so endStr starts right after it.
        finalSymbol = sourceResponse.indexOf("\"", mSymbol + 1);
        String endStr = sourceResponse.substring(finalSymbol + 1);
        // Text that starts with [ or { after trimming is inserted as raw JSON; anything else is
        // wrapped in quotes, and quotes inside it are not escaped.
        if (TargetData.trim().startsWith("[") || TargetData.trim().startsWith("{")) {
            result.append(startStr).append(TargetData).append(endStr);
        } else {
            result.append(startStr).append("\"").append(TargetData).append("\"").append(endStr);
        }
        return result.toString();
    }

    /**
     * Builds the display name for the current user. It returns the nickname if that is non-empty,
     * else the mobile number with its middle digits masked, else an empty string, which is also
     * the result when no user is held.
     */
    public static String getUserName() {
        String result = "";
        if (GlobalInfo.userInfo == null) {
            return result;
        }
        String nickName = GlobalInfo.userInfo.getNickname();
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        String phone = GlobalInfo.userInfo.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            // In each run of 3+4+4 digits the first three and last four are kept, e.g. 13812345678
            // becomes 138****5678.
            return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        return result;
    }

    /**
     * VIP means a held user with getVip() above zero whose expiry date has not passed according to
     * isExpired.
     */
    public static boolean isVip() {
        if (GlobalInfo.userInfo == null) {
            return false;
        }
        if (GlobalInfo.userInfo.getVip() > 0) {
            return !isExpired();
        }
        return false;
    }

    //是否过期
    public static boolean isExpired() {
        // Compares today's date string with the user's VIP expiry date through DateUtils, and a
        // positive result counts as expired. It reads GlobalInfo.userInfo directly, so callers
        // must check for a held user first, as isVip does.
        long result = DateUtils.compareDates(DateUtils.getTodayStr(), GlobalInfo.userInfo.getVipExpireDate());
        if (result > 0) {
            return true;
        }
        return false;
    }

    /**
     * Logged in means a user is held and its user type is not -1.
     */
    public static boolean isLogin() {
        if (GlobalInfo.userInfo == null) {
            return false;
        }
        if (GlobalInfo.userInfo == null || GlobalInfo.userInfo.getUserType() == -1) {
            return false;
        }
        return true;
    }

    /**
     * A null response counts as failure; otherwise it succeeds only when the status equals
     * BaseEntity.SUCCESS_CODE.
     */
    public static boolean isResponseSuccess(BaseEntity response) {
        if (response == null) {
            return false;
        }
        return response.getStatus() == BaseEntity.SUCCESS_CODE;
    }

    public static boolean isResponseInvalid(BaseEntity response) {
        // Matches only BaseEntity.ERROR_CODE, and unlike isResponseSuccess it reads the status
        // straight away, so response must be non-null.
        return response.getStatus() == BaseEntity.ERROR_CODE;
    }

    /**
     * Builds the default key used by the one-argument encryptString and decryptString; a round
     * trip only works when both sides use the same key.
     */
    public static String getPasswordOfAES() {
        StringBuilder sb = new StringBuilder();
        sb.append("AES_PASSWORD");
        sb.append("@");
        sb.append("PLACEHOLDER");
        return sb.toString();
    }

    /**
     * Encrypts with the default key from getPasswordOfAES; decryptString(String) reverses it.
     */
    public static String encryptString(String src) {
        return AESEncrypUtil.Encrypt(src, getPasswordOfAES());
    }

    public static String encryptString(String src, String pwd) {
        return AESEncrypUtil.Encrypt(src, pwd);
    }

    public static String decryptString(String src, String pwd) {
        return AESEncrypUtil.Decrypt(src, pwd);
    }

    public static String decryptString(String src) {
        return AESEncrypUtil.Decrypt(src, getPasswordOfAES());
    }

    /**
     * Fills the shared request fields: channel, package name and version from AppBuildConfig, the
     * persisted device id, device type 2, withoutToken 1 and the build brand. The token is set
     * only when a user is held, so requests made before login keep whatever token the bean already
     * had.
     */
    public static void setDeviceInfoToBaseRequestBean(BaseRequestBean base) {
        base.setChannel(AppBuildConfig.getInstance().getChannel());
        base.setDeviceId(getDeviceId(Utils.getApp()));
        base.setDeviceType(2);
        base.setPackageName(AppBuildConfig.getInstance().getPackageName());
        base.setVersion("V" + MyUtils.getVersionName());
        base.setWithoutToken(1);
        base.setBrand(Build.BRAND);
        if (GlobalInfo.userInfo != null) {
            base.setToken(GlobalInfo.userInfo.getToken());
        }
    }

    /**
     * Delegates to getCustomDeviceID, so the id is generated by the app and is not read from
     * hardware.
     */
    public static String getDeviceId(Context context) {
        return getCustomDeviceID(context);
    }

    /**
     * On first call, creates a random UUID and stores it under my_device_id in the default shared
     * preferences; later calls read the stored value, so the id stays the same until app data is
     * cleared. This is a different preferences file from the one SPUtils uses.
     */
    public static String getCustomDeviceID(Context context) {
        String deviceID = PreferenceManager.getDefaultSharedPreferences(context).getString("my_device_id", null);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the id, so an immediate second call returns the same value.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("my_device_id", deviceID).apply();
        }
        return deviceID;
    }

    public static String getVersionName() {
        String versionName;
        try {
            versionName = AppBuildConfig.getInstance().getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback text used only when AppBuildConfig throws.
            versionName = "V3.1.1";
        }
        return versionName;
    }

    /**
     * Returns -1 when AppBuildConfig throws; the context argument is not used.
     */
    public static int getVersionCode(Context context) {
        int versionCode;
        try {
            versionCode = AppBuildConfig.getInstance().getVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = -1;
        }
        return versionCode;
    }

    public static boolean isOpenNumLockWindow() {
        return PreferenceConfig.getKeyValue("open_float_window", Boolean.class);
    }

    public static void setOpenNumLockWindow(boolean isOpened) {
        PreferenceConfig.setKeyValue("open_float_window", isOpened);
    }

    /**
     * True only for a held user whose getVip() is above zero and whose user type is below zero.
     */
    public static boolean isNeedBind() {
        if (GlobalInfo.userInfo == null) {
            return false;
        }
        if (GlobalInfo.userInfo.getVip() > 0
                && GlobalInfo.userInfo.getUserType() < 0) {
            return true;
        }
        return false;
    }

    public static boolean hasLoginFlag() {
        return PreferenceConfig.getKeyValue("login_flag", Boolean.class);
    }

    public static void setLoginFlag(boolean loginSuccess) {
        PreferenceConfig.setKeyValue("login_flag", loginSuccess);
    }

    /**
     * Logs out locally by clearing the login flag, then replacing userInfo with a new UserVo that
     * carries only the old token and id and persisting that. All other fields, including VIP and
     * user type, fall back to UserVo's defaults.
     */
    public static void cancelUser(Context context) {
        setLoginFlag(false);
        if (GlobalInfo.userInfo != null) {
            UserVo my = new UserVo();
            my.setToken(GlobalInfo.userInfo.getToken());
            my.setId(GlobalInfo.userInfo.getId());
            GlobalInfo.userInfo = my;
            saveUserToLocal(context);
        }
    }

    /**
     * Persists the current user as the encrypted text of userInfo.toString() under
     * SPUtils.LOGIN_INFO, so whatever reads it back must decrypt with the default key.
     * GlobalInfo.userInfo must be non-null.
     */
    public static void saveUserToLocal(Context context) {
        String content = GlobalInfo.userInfo.toString();
        content = encryptString(content);
        SPUtils.put(context, SPUtils.LOGIN_INFO, content);
    }

    /**
     * Turns off item animations and declares that adapter changes don't change the view's size, so
     * layout can skip re-measuring. It also disables nested scrolling, so an enclosing scroll
     * container drives the scrolling.
     */
    public static void optimizeRecyclerView(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    // Date 转换为 String类型
    public static String dateToString(Date date, String patten) throws Exception {
        // A new SimpleDateFormat per call keeps the formatter out of shared state, since
        // SimpleDateFormat is not thread-safe; the pattern uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        return sdf.format(date);
    }

    // string to date
    public static Date stringToDate(String date, String patten) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        // parse throws ParseException when the text does not match the pattern.
        return sdf.parse(date);
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a long toast with white text over the drawable res at the given gravity. It casts the
     * toast's default view to LinearLayout, so it depends on that default layout, and on MIUI it
     * adds 20dp padding on every side. Unlike the three-argument showToast it is not posted to the
     * main thread, so the caller must already be on a thread with a Looper.
     */
    public static void showToastWithBackground(Context context, String msg, int gravity, int res) {
        SpannableString spannableString = new SpannableString(msg);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
        spannableString.setSpan(colorSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast toast = Toast.makeText(context, spannableString, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0); // 设置悬浮位置
        final View view = toast.getView();
        LinearLayout linearLayout = (LinearLayout) view;
        if (WindowPermissionCheck.isMIUI()) {
            linearLayout.setPadding(GraphicUtils.dp2px(20), GraphicUtils.dp2px(20), GraphicUtils.dp2px(20), GraphicUtils.dp2px(20));
        }
        linearLayout.setBackgroundResource(res);
        toast.show();
    }

    public static void showToastWithPosition(Context context, String msg, int gravity) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0); // 设置悬浮位置
        toast.show();
    }

    public static void showToast(String content, Context activityContext) {
        // Note the reversed argument order and the LONG duration compared with showToast(Context,
        // String).
        showToast(activityContext, content, Toast.LENGTH_LONG);
    }

    /**
     * Each call posts the toast to the main thread's Looper, so it can be called from any thread.
     */
    public static void showToast(Context context, String toast, int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //为了防止在其他线程中调用Toast，需要使用looper方法对Toast进行包装
                Toast toastMsg = Toast.makeText(context, toast, duration);
                toastMsg.show();
            }
        });
    }

    public static int getMipmapResId(Context c, String name) {
        // getIdentifier returns 0 when no mipmap of that name exists in the app's package.
        return c.getResources().getIdentifier(name, "mipmap", c.getPackageName());
    }

    public static int getRawResId(Context c, String name) {
        // Returns 0 when no raw resource of that name exists.
        return c.getResources().getIdentifier(name, "raw", c.getPackageName());
    }

    /**
     * Relaunches the app's launcher activity with CLEAR_TOP, so if that activity is already in the
     * task, the activities above it are finished.
     */
    public static void restartApplication(Context context) {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Returns a new array without any element equal to item, keeping the order, e.g. {a,b,a} minus
     * a gives {b}; the input array is left as it was. Elements must be non-null because equals is
     * called on each one.
     */
    public static String[] delArrayItem(String[] permissions, String item) {
        List<String> resultLst = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String s = permissions[i];
            if (s.equals(item)) {
                continue;
            }
            resultLst.add(permissions[i]);
        }
        String[] results = new String[resultLst.size()];
        resultLst.toArray(results);
        return results;
    }

    public static final int getColor(Context context, int id) {
        // Uses ContextCompat on API 23+ and the older Resources.getColor below it; both resolve
        // the colour resource id to an ARGB int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    public static void startActivity(Context context, Class<?> className, Bundle bundle) {
        Intent intent = new Intent(context, className);
        // The bundle is optional; null starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void startActivityThenKill(Activity activity, Class<?> className) {
        startActivityThenKill(activity, className, null);
    }

    /**
     * Starts the target first and then finishes the current activity, so the current one is not
     * left on the back stack.
     */
    public static void startActivityThenKill(Activity activity, Class<?> className, Bundle bundle) {
        startActivity(activity, className, bundle);
        activity.finish();
    }

    public static void readyGoForResult(Activity activity,
                                        Class<?> className, int requestCode) {
        // The result comes back in activity.onActivityResult with this requestCode.
        activity.startActivityForResult(new Intent(activity,
                className), requestCode);
    }

    public static void readyGoForResult(Activity activity,
                                        Class<?> className, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reports background when the top activity of the most recent running task belongs to another
     * package; an empty task list counts as foreground.
     */
    public static boolean isAppOnBackground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) { //变成后台
                LogUtils.d("dev ddd topActivity" + topActivity.getClassName() + " " + topActivity.getPackageName());
                return true;
            }
        }
        return false;
    }

    //App是否锁屏
    public static boolean isLockScreeen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        //获取设置当前屏幕的开屏情况(在手机上体现为点亮和黑屏)
        boolean isScreenOn = pm.isScreenOn();
        return !isScreenOn;
    }

    /**
     * Applies an immersive status bar with dark icons and no drawable, and leaves the navigation
     * bar uncoloured.
     */
    public static void setImmersionBar(Activity activity) {
        UltimateBar.Companion.with(activity)                     // Activity or Fragment
                .statusDark(true)                               // 状态栏字体是否为深色（布尔值）
                .statusDrawable2(null)       // 状态栏颜色（Drawable）
                .applyNavigation(false)                         // 是否给底部导航条着色
                .navigationDark(false)                          // 底部导航条上的元素是否为深色（布尔值）
                .navigationDrawable2(null)  // 底部导航条颜色（Drawable）
                .create()                                       // 创建UltimateBar
                .immersionBar();
    }

    public static String getNumLockPassword() {
        return PreferenceConfig.getKeyValue("cipher_number", String.class);
    }

    public static void setNumLockPassword(String pwd) {
        PreferenceConfig.setKeyValue("cipher_number", pwd);
    }

    public static void setHeaderImagePath(String filePath) {
        PreferenceConfig.setKeyValue("header_image", filePath);
    }

    public static String getHeaderImagePath() {
        return PreferenceConfig.getKeyValue("header_image", String.class);
    }

    public static void setNickName(String nickName) {
        PreferenceConfig.setKeyValue("nick_name", nickName);
    }

    public static String getNickName() {
        return PreferenceConfig.getKeyValue("nick_name", String.class);
    }

    public static void setKnownTipView(boolean isShow) {
        PreferenceConfig.setKeyValue("show_know_tip", isShow);
    }

    /**
     * Inverts the stored flag: after setKnownTipView(true) this returns false, so a stored true
     * means the tip is hidden.
     */
    public static Boolean isShowKnownTipView() {
        boolean result = PreferenceConfig.getKeyValue("show_know_tip", Boolean.class);
        return !result;
    }

    public static void setConstellationOfToday(String value) {
        PreferenceConfig.setKeyValue("constellation_of_today", value);
    }

    /**
     * Reads the JSON saved by setConstellationOfToday and parses it as DayVo. A missing or empty
     * value returns null, and text that is not valid JSON makes Gson throw.
     */
    public static DayVo getConstellationOfToday() {
        String content = PreferenceConfig.getKeyValue("constellation_of_today", String.class);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.fromJson(content, DayVo.class);
    }

    /**
     * Requests the permissions through RxPermissions, then ignores the emitted Boolean and
     * rechecks each permission with checkSelfPermission. The callback runs only if all of them are
     * granted; otherwise a long toast says some features won't work. An empty array leaves
     * hasGranted true, so the callback runs.
     */
    public static void requestGrantedPermissions(Activity activity, String[] permissions, IOnGrantedPermission onGrantedPermission) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(permissions)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean permission) throws Exception {
                        boolean hasGranted = true;
                        for (String sigleP : permissions) {
                            if (ContextCompat.checkSelfPermission(activity, sigleP) == PackageManager.PERMISSION_GRANTED) {
                            } else {
                                hasGranted = false;
                            }
                        }
                        if (hasGranted) {
                            if (onGrantedPermission != null) {
                                onGrantedPermission.granted();
                            }
                        } else {
                            showToast(activity, "未授权权限，部分功能无法实现", Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * On API 26+ this starts a foreground service, so the service must call startForeground within
     * the system's time limit.
     */
    public static void startService(Context context, Class<?> cls) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, cls));
        } else {
            context.startService(new Intent(context, cls));
        }
    }

    /**
     * Sends the throwable to Umeng analytics; any exception from the report is caught and printed,
     * so the caller never sees it.
     */
    public static void reportCustomError(Throwable throwable) {
        try {
            MobclickAgent.reportError(Utils.getApp(), throwable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestReadWriteGrantedPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The callback does nothing, so the only visible effects are the system permission dialog
        // and the denial toast.
        MyUtils.requestGrantedPermissions(activity, permissions, new IOnGrantedPermission() {
            @Override
            public void granted() {

            }
        });
    }

    /**
     * Uses the held user's id, and falls back to the id from Fhad_DeviceUtil when no user is held
     * or the id's text is empty.
     */
    public static String getUserId(Context context) {
        if (GlobalInfo.userInfo == null) {
            return String.valueOf(Fhad_DeviceUtil.getCustomUUIDToId(context));
        }
        String userId = String.valueOf(GlobalInfo.userInfo.getId());
        if (TextUtils.isEmpty(userId)) {
            return String.valueOf(Fhad_DeviceUtil.getCustomUUIDToId(context));
        }
        return userId;
    }

    /**
     * Uses up one free video for non-VIP users, stopping at zero. Starting from the default of 2
     * in getVideoNum, two calls give 1 and then 0, and later calls leave it at 0.
     */
    public static void reduceVideoNum() {
        if (MyUtils.isVip()) {
            return;
        }
        int num = getVideoNum();
        if (num >= 1) {
            num--;
            setVideoNum(num);
        }
    }

    public static void setVideoNum(int num) {
        PreferenceConfig.setKeyValue("number_of_video", num);
    }

    public static int getVideoNum() {
        // Returns 2 when nothing has been stored yet.
        return PreferenceConfig.getVideoKeyValue("number_of_video", Integer.class, 2);
    }
}
