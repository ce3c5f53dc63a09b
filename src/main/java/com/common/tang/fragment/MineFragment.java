/*
 * Runs the "mine" screen: it shows the login state, nickname, avatar and VIP status, and sends
 * menu clicks to other screens, web pages, sharing, the update check, logout and account
 * cancellation. initializeView sets up the title bar, the status bar and the ShareHelper.
 * initData, onResume and both EventBus subscribers all end in updateUIInfo, which reads the shared
 * login state held by MyUtils and GlobalInfo.userInfo. Logout and cancellation change that shared
 * state, render the screen again and post USER_STATE_UPDATE so other subscribers refresh. The
 * contact-service address is built from a device id and a user id that are persisted in
 * preferences.
 */
package com.common.tang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.ui.activity.TypeCokorActivity;
import cn.belvalin.daoban.ui.activity.WhoWorkActivity;
import cn.sqcat.h5lib.web.H5WebActivity;
import cn.suoqingning.db.R;

import com.dorbefen.commonframe.config.AppConfig;
import com.dorbefen.fh_advertlibrary.activity.Fhad_WebPageActivity;
import com.dorbefen.fh_advertlibrary.utils.UserAgreementHelper;
import com.dorbefen.framework.statusbar.StatusBarTransluteUtils;
import com.dorbefen.utils.PackageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.common.tang.activity.AboutUsActivity;
import com.common.tang.activity.AdviceActivity;
import com.common.tang.activity.LoginActivity;
import com.common.tang.activity.VipUpdateActivity2;
import com.common.tang.dialog.MyDialog;
import com.common.tang.dialog.PaySuccessDialog;
import com.common.tang.helper.AppInitialHelper;
import com.common.tang.helper.ShareHelper;
import com.common.tang.helper.UpdateHelper;
import com.common.tang.net.MethodsRequest;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.response.ConfigShareVo;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.DateUtils;
import com.tang.project.utils.MyUtils;
import com.tang.project.utils.SPUtils;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * “我的”页面fragment
 */
public class MineFragment extends MyBaseFragment {
    @BindView(R.id.tv_vip_hint2)
    TextView vipHintView2;
    @BindView(R.id.tv_vip_user_name)
    TextView userNameView;
    @BindView(R.id.menu_cancel_account)
    TextView cancelAccountView;
    @BindView(R.id.tv_logout)
    Button loginOut;

    @BindView(R.id.iv_header_hit_for_login)
    ImageView headerImage;

    /**
     * Created in initializeView. goToShare uses it from a network callback, so sharing depends on
     * initializeView having run first.
     */
    ShareHelper shareHelper=null;
    @Override
    public void initializeView() {
        super.initializeView();
        initPubTitleBar("","我的",false,"");
        StatusBarTransluteUtils.newInstance(mContext)
                .setStatusBarTransparent()
                .setTextBlack(true);
        shareHelper=new ShareHelper(mContext);
    }

    @Override
    public void initData() {
        // Besides the framework call, logout and account cancellation call this again so the
        // screen reflects the cleared state at once.
        updateUIInfo();
    }

    @OnClick({R.id.menu_suggestion, R.id.menu_share_friend,
            R.id.menu_contact_service, R.id.menu_about_us,
            R.id.menu_withdraw_privacy, R.id.menu_cancel_account,
            R.id.menu_update, R.id.other_work,
            R.id.menu_list,R.id.ll_login, R.id.tv_logout,
            R.id.menu_third, R.id.style_color,
            R.id.image_vip,R.id.menu_zj})
    public void otherOnClicked(View v){
        // Ids listed in the annotation that have no case below, such as menu_zj, fall through the
        // switch and do nothing.
        switch (v.getId()){
            case R.id.ll_login:

                if (!MyUtils.isLogin()) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.menu_contact_service:
                // Contact service needs a login. A guest instead sees a prompt whose confirm
                // button opens LoginActivity, and the return skips opening the web page.
                if (!MyUtils.isLogin()) {
                    PaySuccessDialog.newInstance("登录提示", R.mipmap.image_zhifuchenggong, "避免数据丢失，请您立即登录！")
                            .setConfirm("立即登录", new OnDialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                }
                            })
                            .show(getFragmentManager());
                    return;
                }
                H5WebActivity.onStart(getActivity(),  getContactUrl(), false);
                break;

            case R.id.menu_suggestion:
                startActivity(new Intent(mContext, AdviceActivity.class));
                break;
            case R.id.menu_withdraw_privacy:
                UserAgreementHelper.revokeUserAgreementAuthorize(getSumContext());
                break;
            case R.id.menu_update:
                // Only the constructor is called here; the helper instance is not kept.
                new UpdateHelper(mContext, getChildFragmentManager(), true);
                break;
            case R.id.menu_cancel_account:
                onCancelAccountClicked();
                break;
            case R.id.menu_share_friend:
                goToShare();

                break;
            case R.id.menu_about_us:
                startActivity(new Intent(mContext, AboutUsActivity.class));
                break;
            case R.id.other_work:
                MyUtils.startActivity(mContext, WhoWorkActivity.class);
                break;
            case R.id.tv_logout:
                logOutForOld();
                break;
            case R.id.menu_third:
                Fhad_WebPageActivity.openActivity(mContext, AppConfig.url_third, "隐私-三方共享");
                break;
            case R.id.menu_list:
                Fhad_WebPageActivity.openActivity(mContext, AppConfig.url_list, "隐私-收集清单");
                break;
            case R.id.style_color:
                MyUtils.startActivity(mContext, TypeCokorActivity.class);
                break;
            case R.id.image_vip:
                MyUtils.startActivity(mContext, VipUpdateActivity2.class);
                break;
        }
    }

    // 拼接在线客服页面的地址
    private String getContactUrl() {
        // The app name is used both as the app_name parameter and, with a suffix, as the
        // service-side display name in custom_nickname.
        String appName = mContext.getResources()
                .getString(com.rx.img.R.string.app_name);
        String kefuName = appName + "客服";

        SharedPreferences sharedPreferences = getContext()
                .getSharedPreferences("kefu_sharedfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The first call stores a random UUID, and every later call reads the same value back, so
        // the device id stays fixed for this install until the preference file is cleared.
        String device_id = sharedPreferences.getString("my_device_id", "");
        if (TextUtils.isEmpty(device_id)) {
            device_id = UUID.randomUUID().toString();
            edit.putString("my_device_id", device_id);
            edit.apply();
        }

        String user_id = null;

        // Both branches pick the user id the same way: reuse the stored newUserId, or else make
        // one from the current time in milliseconds. The id is then written back so it stays the
        // same on later calls, whatever the login state.
        if (MyUtils.isLogin()){
            user_id = sharedPreferences.getString("newUserId", "");
            if (TextUtils.isEmpty(user_id)) {
                user_id = "" + System.currentTimeMillis();
            }
            edit.putString("newUserId", user_id);
            edit.apply();
        }else {
            user_id = sharedPreferences.getString("newUserId", "");
            if (TextUtils.isEmpty(user_id)) {
                user_id = "" + System.currentTimeMillis();
            }
            edit.putString("newUserId", user_id);
            edit.apply();
        }


        String avatar;
        String nickname;
        // A logged-in user sends the stored avatar path and nickname; a guest gets a fixed avatar
        // image and a guest nickname.
        if (MyUtils.isLogin()){
            avatar=MyUtils.getHeaderImagePath();
            nickname=MyUtils.getNickName();
        }else {
            avatar="https://static.example/chat/imgs/ic_yonghu.png";
            nickname="游客";
        }



        // Parameters are appended in a fixed order and joined with '&'. custom_nickname gets a
        // leading space before the service name built above.
        StringBuilder url = new StringBuilder("http://chat.example/chat-client/index.html");
        url.append("?");
        url.append("user_id=").append(user_id);
        url.append("&");
        url.append("device_id=").append(device_id);
        url.append("&");
        url.append("avatar=").append(avatar);
        url.append("&");
        url.append("nickname=").append(nickname);
        url.append("&");
        url.append("package_name=").append(getActivity().getPackageName());
        url.append("&");
        url.append("custom_id=").append("YOUR_CUSTOM_ID");
        url.append("&");
        url.append("custom_nickname=").append(" " + kefuName);
        url.append("&");
        url.append("custom_avatar=").append("https://static.example/chat/imgs/ic_kefu.png");
        url.append("&");
        url.append("app_name=").append(appName);
        url.append("&");
        url.append("app_version=").append(PackageUtil.getInstance().getVersionName());
        url.append("&");
        url.append("channel=").append("yingyongbao");
        url.append("&");
        url.append("android_req_permission=").append("1");
        return url.toString();
    }

    /**
     * The login flag and user info are cleared before appStartRequest and initData run, so the
     * refresh takes the logged-out branches of updateUIInfo.
     */
    private void logOutForOld() {
        MyUtils.setLoginFlag(false);
        GlobalInfo.userInfo = null;
        AppInitialHelper.appStartRequest(mContext);
        initData();
        MyUtils.setNickName("");
        MyUtils.setHeaderImagePath("");
        // USER_STATE_UPDATE is the message updateUI in this class also listens for, so this
        // fragment refreshes again from its own post.
        EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.USER_STATE_UPDATE));
        MyUtils.showToast(getActivity(), getString(com.tang.v.R.string.mine_logout_hint));
    }

    // 点击注销账户
    private void onCancelAccountClicked() {
        // The confirm button is labelled "do not cancel" and has no listener. The destructive
        // action sits on the cancel button, which calls cancelAccount.
        MyDialog.newInstance("是否确认注销", 0, "\n注销账号后，所以数据将被\n删除，请您谨慎操作！\n")
                .setOutCancel(true)
                .setConfirm("不注销", null)
                .setCancel("残忍注销", new OnDialogClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelAccount();
                    }
                })
                .show(getChildFragmentManager());
    }

    private void cancelAccount() {
        // Local data changes only when MyUtils.isResponseSuccess accepts the response; otherwise
        // the account stays logged in here.
        MethodsRequest.cancelAccount(new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> t) {
                if (MyUtils.isResponseSuccess(t)) {
                    doCancelAccount(t);
                }
            }
        });
    }

    /**
     * Removes the stored login info, clears the nickname and avatar, replaces userInfo with the
     * data the server returned, clears the login flag and saves the user locally. After that the
     * screen is rendered again and USER_STATE_UPDATE is posted.
     */
    private void doCancelAccount(BaseEntity<UserVo> t) {
        SPUtils.remove(mContext,"login_info");
        MyUtils.setNickName("");
        MyUtils.setHeaderImagePath("");
        GlobalInfo.userInfo = t.getData();
        MyUtils.setLoginFlag(false);
        MyUtils.saveUserToLocal(mContext);
        initData();
        EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.USER_STATE_UPDATE));
        MyUtils.showToast(mContext, "注销成功！");
    }

    public void goToShare(){
        // The share config is stored only on a successful response, but the dialog opens in
        // onComplete. An unsuccessful response that still completes therefore opens the dialog
        // with whatever GlobalInfo.configShareVo held before.
        MethodsRequest.getShare(new BaseObserver<BaseEntity<ConfigShareVo>>(mContext) {
            @Override
            public void onNext(BaseEntity<ConfigShareVo> configShareVoBaseEntity) {
                if (MyUtils.isResponseSuccess(configShareVoBaseEntity)) {
                    GlobalInfo.configShareVo = configShareVoBaseEntity.getData();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                shareHelper.showShareDialog(true, R.mipmap.daoban6_512);
            }
        });
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the startup data is requested again and the screen is
        // redrawn from the current shared state.
        AppInitialHelper.appStartRequest(mContext);
        updateUIInfo();
    }



    /**
     * Receives UserVo events on the main thread, because updateUIInfo touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserVo user) {
        AppInitialHelper.appStartRequest(mContext);
        updateUIInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(DataOperatMessage message) {
        // Only message types 12 and USER_STATE_UPDATE trigger a refresh; others are ignored.
        if (message.getType() == 12 || message.getType() == DataOperatMessage.USER_STATE_UPDATE) {
            AppInitialHelper.appStartRequest(mContext);
            updateUIInfo();
        }
    }



    /**
     * Later steps overwrite earlier ones. For a guest, the user name is first set to the default
     * string, then to the "tap to log in" text, and any non-empty stored nickname replaces both.
     * The VIP hint works the same way: the last matching branch wins.
     */
    public void updateUIInfo() {

        if (!MyUtils.isLogin()) {
            userNameView.setText(getString(com.tang.v.R.string.me_setting_login_default));
            headerImage.setImageResource(R.mipmap.icon_morentouxiang);
            cancelAccountView.setVisibility(View.GONE);
            loginOut.setVisibility(View.GONE);
        } else {
            cancelAccountView.setVisibility(View.VISIBLE);
            loginOut.setVisibility(View.VISIBLE);
        }

        // This dereferences GlobalInfo.userInfo without a null check. It relies on userInfo being
        // set whenever MyUtils.isLogin() is true.
        if (MyUtils.isLogin() && GlobalInfo.userInfo.getVip() == 0) {
            vipHintView2.setText("暂未开通会员");
        }

        if (!MyUtils.isLogin()) {
            userNameView.setText("点击登录");
        }

        if (!TextUtils.isEmpty(MyUtils.getNickName())) {
            userNameView.setText(MyUtils.getNickName());
        }

        // The avatar comes from the stored header path first, then from userInfo's avatar, and
        // otherwise falls back to the default image. Both loaded images are cropped to a circle by
        // Glide.
        if (!TextUtils.isEmpty(MyUtils.getHeaderImagePath())) {
            Glide.with(headerImage)
                    .load(MyUtils.getHeaderImagePath())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(headerImage);
        } else {
            if (GlobalInfo.userInfo != null && !TextUtils.isEmpty(GlobalInfo.userInfo.getAvatar())) {
                Glide.with(headerImage)
                        .load(GlobalInfo.userInfo.getAvatar())
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(headerImage);
            } else {
                headerImage.setImageResource(R.mipmap.icon_morentouxiang);
            }

        }

        // With no user info, the hint shows the "not a member" text and the VIP checks below are
        // skipped.
        if (GlobalInfo.userInfo == null) {
            vipHintView2.setText("暂未开通会员");
            return;
        }

        if (GlobalInfo.userInfo != null && GlobalInfo.userInfo.getVip() > 0) {
            GlobalInfo.userInfo.getUserType();
            vipHintView2.setVisibility(View.VISIBLE);
            // An expired VIP sees the expiry date in red. An active one sees the permanent-VIP
            // text when DateUtils.isLongVip accepts the date. Otherwise they see the expiry date,
            // which GlobalInfo.isFree replaces with the free-trial text.
            if (MyUtils.isExpired()) {
                vipHintView2.setText("您的vip专享已过期：" + GlobalInfo.userInfo.getVipExpireDate());
                vipHintView2.setTextColor(getResources().getColor(com.tang.v.R.color.red));
            } else {
                if (DateUtils.isLongVip(GlobalInfo.userInfo.getVipExpireDate())) {
                    vipHintView2.setText("永久VIP至尊用户");
                } else {
                    vipHintView2.setText("会员到期：" + GlobalInfo.userInfo.getVipExpireDate());
                    if (GlobalInfo.isFree) {
                        vipHintView2.setText("免费试用中");
                    }
                }
            }

        }

    }
}
