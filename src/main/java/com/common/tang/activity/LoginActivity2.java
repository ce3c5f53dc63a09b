/*
 * Runs a login screen whose WeChat and QQ entries are gated on an agreement checkbox. Each
 * third-party login goes through its SDK listener, which posts the user profile on EventBus; this
 * activity (registered in onCreate) receives it in updateUI on the main thread. updateUI builds a
 * LoginRequestBean whose userType is 1 for mobile, 2 for WeChat or 3 for QQ, and sends it through
 * MethodsRequest.login. A successful reply goes to saveLoginState, which stores the user globally
 * and locally, broadcasts it and finishes the activity about a second later.
 */
package com.common.tang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.qq.bean.QQUserInfo;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WXUserInfo;
import apache.rio.kluas_third.wx.event.WxMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;

import butterknife.BindView;

import cn.suoqingning.db.R;

import com.dorbefen.commonframe.config.AppConfig;
import com.dorbefen.fh_advertlibrary.activity.Fhad_WebPageActivity;
import com.dorbefen.framework.statusbar.StatusBarTransluteUtils;
import com.billy.android.loading.Gloading;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.common.tang.dialog.BaseNiceDialog;
import com.common.tang.net.MethodsRequest;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.LoginRequestBean;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.MyUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity2 extends Activity  {
    private static final String TAG = LoginActivity2.class.getSimpleName();

    /**
     * Agreement checkbox; both third-party click handlers return early with a toast while it is
     * unchecked.
     */
    private CheckBox rb_login;

    ImageView backBtn;
    private TextView mTvCoder, mTvNotify, mTvPrivacy;
    private Button mBtnLogin;
    private RelativeLayout wxLoginLayout;
    private RelativeLayout qqLoginLayout;
    private EditText mEtPhone, mEtPsw;

    private long exitTime = 0;
    boolean isBind = false;

    private BaseNiceDialog loadingDialog;
    protected Gloading.Holder mHolder;
    protected Activity mContext;

    /**
     * Filled by LoginActivity2_ViewBinding from the ll_login view.
     */
    @BindView(R.id.ll_login)
    LinearLayout loginLayout;

    /**
     * Receives the QQ SDK result; failures only toast, success forwards the profile over EventBus
     * to updateUI(QQUserInfo).
     */
    private TencentListener tencentListener = new TencentListener() {
        @Override
        public void onFailed(Exception e) {
            LogUtils.e(TAG, "qq third error:" + e.getMessage());
            ToastUtils.showShort("QQ登录异常,请换其他方式登录");
        }

        @Override
        public void onLoginSuccess(QQUserInfo info, String openId) {
            super.onLoginSuccess(info, openId);
            LogUtils.d(TAG, "qq onLoginSuccess, user: " + info.toString());
            LogUtils.d(TAG, "qq onLoginSuccess ,openId:" + openId);
            // The openId arrives separately from the profile, so it is copied into info here;
            // requestQQLogin later reads it back with getOpenId.
            info.setOpenId(openId);
            EventBus.getDefault().post(info);
        }
    };

    /**
     * Receives the WeChat result; success posts the WXUserInfo over EventBus to
     * updateUI(WXUserInfo).
     */
    private WXchatListener wXchatListener = new WXchatListener() {
        @Override
        public void onFailed(Exception e) {
            LogUtils.e(TAG, "wechat login,onFailed :" + e.getMessage());
            ToastUtils.showShort("微信登录异常，请换其他方式登录:" + e.getMessage());
        }

        @Override
        public void onLoginSuccess(WXUserInfo info) {
            super.onLoginSuccess(info);
            EventBus.getDefault().post(info);
        }
    };

    Handler handler;

    /**
     * Created with no Looper argument while the activity is being constructed, so its messages are
     * handled on that thread's looper; saveLoginState uses it for the delayed close.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // finish sits in finally so the activity still closes if showLoadSuccess throws, for
            // example when mHolder was never created.
            try {
                mHolder.showLoadSuccess();
            } catch (Exception mE) {

            } finally {
                LoginActivity2.this.finish();
            }
        }
    };
    public int thisLayoutResourceId() {
        return R.layout.activity_login2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window mWindow = getWindow();
        if (mWindow != null) {
            mWindow.setGravity(Gravity.BOTTOM);
        }

        setContentView(R.layout.activity_login2);
        EventBus.getDefault().register(this);
        initializeView();
        initData();
    }

    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this)
                .setStatusBarTransparent();
        // 获取布局文件中控件的实例
        mTvCoder = findViewById(R.id.al_btn_code);
        mTvNotify = findViewById(R.id.login_main_privacy);
        mTvPrivacy = findViewById(R.id.login_privacy);


        mEtPhone = findViewById(R.id.al_et_phone);
        mEtPsw = findViewById(R.id.al_et_psw);
        mBtnLogin = findViewById(R.id.al_btn_login);

        wxLoginLayout = findViewById(R.id.ll_login_wechat);
        qqLoginLayout = findViewById(R.id.ll_login_qq);

        backBtn = findViewById(R.id.iv_back_btn);
        rb_login = findViewById(R.id.rb_login);

        // mContext is assigned before initListener, so the click handlers that pass it to the SDKs
        // never see null.
        mContext = this;
        initListener();
    }

    public void initData() {
        // Prefills the phone field with the mobile of a previously stored user; with no stored
        // user the field stays as the layout defines it.
        if (GlobalInfo.userInfo != null) {
            String mPhone = GlobalInfo.userInfo.getMobile();
            mEtPhone.setText(mPhone);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void initListener() {
        wxLoginLayout.setOnClickListener(view -> {
            if (!rb_login.isChecked()) {
                ToastUtils.showShort("请阅读并同意用户协议和隐私政策");
                return;
            }
            goWxLogin();
        });
        qqLoginLayout.setOnClickListener(view -> {
            if (!rb_login.isChecked()) {
                ToastUtils.showShort("请阅读并同意用户协议和隐私政策");
                return;
            }
            goQQLogin();
        });
        mTvNotify.setOnClickListener(v ->{
            Fhad_WebPageActivity.openActivity(this, AppConfig.url_agreement,"用户协议");
        });
        mTvPrivacy.setOnClickListener(v ->{
            Fhad_WebPageActivity.openActivity(this, AppConfig.url_private,"隐私政策");
        });
        backBtn.setOnClickListener(v ->{
            finish();
        });
    }

    private void requestQQLogin(QQUserInfo user) {
        LoginRequestBean bean = new LoginRequestBean();
        // userType 3 marks a QQ login; the server receives the QQ openid, nickname and avatar URL.
        bean.setUserType(3);
        bean.setOpenid(user.getOpenId());
        bean.setNickname(user.getNickname());
        bean.setAvatar(user.getFigureurl());
        LogUtils.d( TAG, "req_login:" + bean.toString());
        MethodsRequest.login(bean, new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                if (MyUtils.isResponseSuccess(entity)) {
                    UserVo userVo =entity.getData();
                    // On success the local nickname, avatar and type are taken from the QQ profile
                    // rather than from the server reply; a null phone leaves the server's mobile
                    // in place.
                    if (userVo != null) {
                        userVo.setNickname(user.getNickname());
                        MyUtils.setNickName(user.getNickname());
                        userVo.setAvatar(user.getFigureurl());
                        userVo.setUserType(3);
                        ToastUtils.showShort("QQ登录成功");
                        saveLoginState(userVo, null);
                        LogUtils.d(TAG, "QQ login ok! ");
                    }
                } else if(MyUtils.isResponseInvalid(entity)){
                    ToastUtils.showShort("Token 过期");
                }else {
                    LogUtils.d(TAG,"qq server,error : " + entity.toString());
                    ToastUtils.showShort("QQ登录异常,请换其他方式登录");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showShort("QQ服务器异常，请换其他方式登录");
                // The new Exception is never thrown; printing its stack trace only records where
                // this error callback ran.
                Exception exception = new Exception(TAG + ": qq onError ");
                exception.printStackTrace();
                LogUtils.e("qq setvice onError  : " + e.getMessage());
            }
        });
    }

    private void goQQLogin() {
        TencentHelper.toTencentlogin(mContext, tencentListener);
    }

    private void goWxLogin() {
        WxRequest.goLogin(mContext, wXchatListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxMsg msg) {
        LogUtils.e(TAG, "onReceiveWxEvent :" +msg.getResp());
        WxMgr.handlerResp(msg.getResp(), wXchatListener);
    }

    /**
     * WeChat
     */
    private void requestWXLogin(WXUserInfo user, LoginRequestBean bean) {
        // Same flow as the QQ request, except the userType on the returned UserVo is not
        // overwritten here and there is no separate token-expired case.
        MethodsRequest.login(bean, new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                if (MyUtils.isResponseSuccess(entity)) {
                    UserVo userVo = entity.getData();
                    if (userVo != null) {
                        userVo.setNickname(user.getNickname());
                        MyUtils.setNickName(user.getNickname());
                        userVo.setAvatar(user.getHeadimgurl());
                        ToastUtils.showShort("微信登录成功");
                        saveLoginState(userVo, null);
                        LogUtils.d(TAG, "wechat login ok! ");
                    }
                } else {
                    LogUtils.d(TAG, "wechat server,error : " + entity.toString());
                    ToastUtils.showShort("微信登录异常，请换其他方式登录");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showShort("微信服务器异常，请换其他方式登录");
                LogUtils.e(TAG, "wechat server, 服务器 error : " + e.getMessage());
            }
        });
    }

    private void goCodeLogin() {
        // userType 1 is the mobile-number login; only the typed mobile is sent.
        LoginRequestBean req_login_code = new LoginRequestBean();
        req_login_code.setUserType(1);
        req_login_code.setMobile(mEtPhone.getText().toString());
        LogUtils.d(TAG, "before login :" + req_login_code.toString());
        MethodsRequest.login(req_login_code, new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                // Data is read before the success check, so it is only logged and saved when the
                // response counts as successful.
                UserVo userVo = entity.getData();
                if (MyUtils.isResponseSuccess(entity)) {
                    LogUtils.d(TAG, "login result:" + userVo);
                    LogUtils.d(TAG, "login Model:" + entity.toString());
                    if (userVo != null) {
                        // Passing the typed mobile makes saveLoginState overwrite the mobile on
                        // the returned user.
                        saveLoginState(userVo, req_login_code.getMobile());
                    }
                } else {
                      // On failure the server's own message is shown; errors fall through to
                      // BaseObserver's default handling since onError is not overridden.
                      ToastUtils.showShort(entity.getMsg());
                }
            }
        });
    }

    //保存登录用户信息到本地
    private void saveLoginState(UserVo userInfo, String phone) {
        // A null or empty phone keeps whatever mobile the server returned.
        if (!TextUtils.isEmpty(phone)) {
            userInfo.setMobile(phone);
        }
        // 记录全局变量
        GlobalInfo.userInfo = userInfo;

        LogUtils.d("login info:"+userInfo);

        MyUtils.saveUserToLocal(this);
        // 保存全局登录状态
        MyUtils.setLoginFlag(true);
        LogUtils.d("LoginActivity", userInfo.toString());
        // Other EventBus subscribers receive the logged-in UserVo; this activity has no UserVo
        // subscriber.
        EventBus.getDefault().post(userInfo);
        // The 1000 ms delay leaves the loading view on screen for about a second before mHandler
        // marks it done and finishes the activity.
        mHandler.sendEmptyMessageDelayed(1, 1000);
        // runOnUiThread runs the lambda at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(() -> {
            showloadingDialog();
        });
    }

    /**
     *  初始化loading状态视图
     */
    protected void initLoadingStatusViewIfNeed() {
        // The loading wrapper is built once and reused; the retry runnable does nothing, so retry
        // on the status page has no effect.
        if (mHolder == null) {
            mHolder = Gloading.getDefault().wrap(this)
                    .withRetry(new Runnable() {
                        @Override
                        public void run() {
                            // 状态页重试事件的处理
                        }
                    });
        }
    }

    public void showLoading() {
        initLoadingStatusViewIfNeed();
        mHolder.showLoading();
    }

    private void showloadingDialog() {
        showLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(WXUserInfo user) {
        LogUtils.d(TAG, "wechat login,onSuccess :" + user);
        LoginRequestBean bean = new LoginRequestBean();
        bean.setUserType(2);
        bean.setOpenid(user.getOpenid());
        bean.setNickname(user.getNickname());
        bean.setAvatar(user.getHeadimgurl());
        LogUtils.d(TAG, "wechat req_login:" + bean.toString());
        requestWXLogin(user, bean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(QQUserInfo user) {
        requestQQLogin(user);
    }

}
