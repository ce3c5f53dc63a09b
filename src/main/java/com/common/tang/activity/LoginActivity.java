/*
 * Signs the user in through WeChat or QQ, each allowed only when the agreement checkbox is ticked.
 * Each provider's callback posts its profile on EventBus. The matching @Subscribe updateUI method
 * builds a LoginRequestBean (userType 2 for WeChat, 3 for QQ) and sends it through
 * MethodsRequest.login. A successful response goes to saveLoginState, which stores the user
 * globally and locally, posts the UserVo, shows a loading view and closes the screen after a
 * one-second handler delay. goCodeLogin builds the same request with userType 1 and the typed
 * phone number, which is then saved on the user.
 */
package com.common.tang.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LoginActivity extends MyBaseAppActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Loading-status wrapper. It is created lazily by initLoadingStatusViewIfNeed and is null
     * until showLoading runs.
     */
    protected Gloading.Holder mHolder;
    protected Activity mContext;
    private Button mBtnLogin;
    private TextView mTvCoder;
    private TextView mTvNotify;
    private TextView mTvPrivacy;
    private EditText mEtPhone;
    private EditText mEtPsw;
    /**
     * Filled by the ButterKnife binding, not by the findViewById calls in initializeView.
     */
    @BindView(R.id.ll_login)
    LinearLayout loginLayout;
    private TextView wxLoginLayout;
    private TextView qqLoginLayout;//qq登入
    private CheckBox rb_login;
    private long exitTime = 0;
    ImageView backBtn;

    boolean isBind = false;


    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent();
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
        // goWxLogin and goQQLogin hand mContext to the third-party SDKs, and it is set here before
        // any click listener is attached.
        mContext = this;
        initListener();
    }

    @Override
    public void initData() {
        if(GlobalInfo.userInfo!=null){
            mEtPhone.setText(GlobalInfo.userInfo.getMobile());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registration check makes the unregister call conditional.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //qq自定义登入 start
    private TencentListener tencentListener = new TencentListener() {
        @Override
        public void onFailed(Exception e) {
            LogUtils.e(TAG, "qq third error:" + e.getMessage());
            ToastUtils.showShort("QQ登录异常,请换其他方式登录");
        }

        // The QQ profile does not carry its open id, so the id is copied onto it before posting.
        // updateUI(QQUserInfo) then reads it on the main thread.
        @Override
        public void onLoginSuccess(QQUserInfo user, String id) {
            super.onLoginSuccess(user, id);
            LogUtils.d(TAG, "qq onLoginSuccess, user: " + user.toString());
            LogUtils.d(TAG, "qq onLoginSuccess ,openId:" + id);
            user.setOpenId(id);
            EventBus.getDefault().post(user);
        }
    };

    protected void initListener() {
        wxLoginLayout.setOnClickListener(v -> {
            // With the checkbox unticked only a toast is shown and the SDK is never called. The QQ
            // handler below repeats this gate.
            if (rb_login.isChecked()==false) {
                ToastUtils.showShort("请阅读并同意用户协议和隐私政策");
                return;
            }
            goWxLogin();
        });
        qqLoginLayout.setOnClickListener(v -> {
            if (rb_login.isChecked()==false) {
                ToastUtils.showShort("请阅读并同意用户协议和隐私政策");
                return;
            }
            goQQLogin();
        });
        // The agreement and privacy links open in-app web pages titled with their Chinese names.
        mTvNotify.setOnClickListener(v -> Fhad_WebPageActivity.openActivity(this, AppConfig.url_agreement, "用户协议"));
        mTvPrivacy.setOnClickListener(v -> Fhad_WebPageActivity.openActivity(this, AppConfig.url_private, "隐私政策"));
        backBtn.setOnClickListener(view -> finish());

    }

    private void requestQQLogin(QQUserInfo userInfo) {
        LoginRequestBean req_login = new LoginRequestBean();
        // userType 3 marks a QQ login. The avatar comes from the profile's figureurl.
        req_login.setUserType(3);
        req_login.setOpenid(userInfo.getOpenId());
        req_login.setNickname(userInfo.getNickname());
        req_login.setAvatar(userInfo.getFigureurl());
        LogUtils.d(TAG, "req_login:" + req_login.toString());
        MethodsRequest.login(req_login, new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                // On success the server's UserVo has its nickname, avatar and userType 3
                // overwritten with the QQ values before being saved. A null data field ends the
                // flow without a toast or closing.
                if (MyUtils.isResponseSuccess(entity)) {
                    // A success response with no data is skipped.
                    UserVo userVo = entity.getData();
                    if (userVo == null) return;
                    userVo.setNickname(userInfo.getNickname());
                    MyUtils.setNickName(userInfo.getNickname());
                    userVo.setAvatar(userInfo.getFigureurl());
                    userVo.setUserType(3); //qq登陆的
                    if (userVo != null) {
                        ToastUtils.showShort("QQ登录成功");
                        saveLoginState(userVo, null);
                        LogUtils.d(TAG, "QQ login ok! ");
                    }
                } else {
                    // A failed response that MyUtils treats as invalid gets the token-expired
                    // toast. Any other failure logs the entity and suggests another login method.
                    if (MyUtils.isResponseInvalid(entity)) {
                        ToastUtils.showShort("Token 过期");
                    } else {
                        LogUtils.d(TAG, "qq server,error : " + entity.toString());
                        ToastUtils.showShort("QQ登录异常,请换其他方式登录");
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                // The base observer handles the error first, then the user is shown a toast.
                super.onError(e);
                ToastUtils.showShort("QQ服务器异常，请换其他方式登录");
                new Exception(TAG + ": qq onError ").printStackTrace();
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

    private WXchatListener wXchatListener = new WXchatListener() {
        @Override
        public void onFailed(Exception e) {
            LogUtils.e(TAG, "wechat login,onFailed :" + e.getMessage());
            ToastUtils.showShort("微信登录异常，请换其他方式登录:" + e.getMessage());
        }

        @Override
        public void onLoginSuccess(WXUserInfo user) {
            // Posting the profile hands it to updateUI(WXUserInfo), which starts the server login.
            super.onLoginSuccess(user);
            EventBus.getDefault().post(user);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxMsg msg) {
        LogUtils.e(TAG, "onReceiveWxEvent :" + msg.getResp());
        // The WeChat SDK reply arrives as a WxMsg. WxMgr.handlerResp reports the outcome to
        // wXchatListener, and on success that listener posts the profile that continues the login.
        WxMgr.handlerResp(msg.getResp(), wXchatListener);
    }

    private void requestWXLogin(WXUserInfo user, LoginRequestBean requestBean) {
        // Same flow as requestQQLogin, except the avatar is headimgurl, userType is not set on the
        // result, and failures have no token-expired branch.
        MethodsRequest.login(requestBean, new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                if (MyUtils.isResponseSuccess(entity)) {
                    UserVo userVo = entity.getData();
                    if (userVo == null) return;
                    userVo.setNickname(user.getNickname());
                    MyUtils.setNickName(user.getNickname());
                    userVo.setAvatar(user.getHeadimgurl());
                    if (userVo != null) {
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


    /**
     * 手机号登录
     */
    private void goCodeLogin() {
        LoginRequestBean loginRequestBean = new LoginRequestBean();
        // userType 1 is the phone login. Only the mobile number from mEtPhone is put into the
        // request.
        loginRequestBean.setUserType(1);
        loginRequestBean.setMobile(mEtPhone.getText().toString());
        LogUtils.d(TAG, "before login :" + loginRequestBean.toString());

        MethodsRequest.login(loginRequestBean, (new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> responseBean) {
                // The data is read before the success check, but it is used only on success and
                // when it is not null.
                UserVo model = responseBean.getData();
                if (MyUtils.isResponseSuccess(responseBean)) {
                    LogUtils.d(TAG, "login result:" + model);
                    LogUtils.d(TAG, "login Model:" + responseBean.toString());
                    if (model != null) {
                        // The typed mobile is passed so saveLoginState writes it onto the user.
                        // The third-party flows pass null.
                        saveLoginState(model, loginRequestBean.getMobile());
                    }
                } else {
                    ToastUtils.showShort(responseBean.getMsg());
                }
            }
        }));
    }

    private void saveLoginState(UserVo model, String mobile) {
        // A null or empty mobile leaves the model's mobile unchanged.
        if (!TextUtils.isEmpty(mobile))
            model.setMobile(mobile);
        // The user is published globally before being persisted and flagged as logged in, and only
        // then broadcast to subscribers.
        GlobalInfo.userInfo = model;
        LogUtils.d("login info:" + model);
        MyUtils.saveUserToLocal(this);//存储登录用户信息
        MyUtils.setLoginFlag(true); //保存登录状态
        LogUtils.d("LoginActivity", model.toString());
        EventBus.getDefault().post(model);
        // 延迟关闭登录页
        mHandler.sendEmptyMessageDelayed(1, 1000);
        runOnUiThread(() -> {
            // Shows the loading view on the main thread while the close is pending.
            showloadingDialog();
        });
    }

    private Handler mHandler = new Handler() {
        // Ignores the message's what value, so any message closes the screen. If mHolder is null
        // the exception is swallowed, and the finally block still calls finish.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                mHolder.showLoadSuccess();
            } catch (Exception e) {
            } finally {
                finish();
            }


        }
    };


    @Override
    protected void initLoadingStatusViewIfNeed() {
        if (mHolder == null) {
            // The retry action is empty, so a retry on the wrapped view does nothing.
            mHolder = Gloading.getDefault().wrap(this).withRetry(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void showLoading() {
        initLoadingStatusViewIfNeed();
        mHolder.showLoading();
    }

    private BaseNiceDialog loadingDialog;

    private void showloadingDialog() {
        showLoading();
    }

    /**
     * 微信自定义登入 EventBus订阅返回事件
     *
     * @param event 返回结果事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(WXUserInfo event) {
        LogUtils.d(TAG, "wechat login,onSuccess :" + event);
        // userType 2 marks a WeChat login. The openid, nickname and headimgurl are copied from the
        // posted profile.
        LoginRequestBean req_login = new LoginRequestBean();
        req_login.setUserType(2);//微信登入
        req_login.setOpenid(event.getOpenid());
        req_login.setNickname(event.getNickname());
        req_login.setAvatar(event.getHeadimgurl());
        LogUtils.d(TAG, "wechat req_login:" + req_login.toString());
        requestWXLogin(event, req_login);
    }

    /**
     * qq自定义登入成功返回事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(QQUserInfo event) {
        // The posted profile already carries the open id set in tencentListener.
        requestQQLogin(event);
    }


}
