/*
 * Runs sign-in end to end against local servers from LoopbackApp: a WeChat server shared by the
 * class and a business server started for each test. The QQ tests install a PackageInfo named
 * TencentHelper.QQ_PACKAGE, click the QQ entry and feed TencentHelper.onLoginAnswer; the WeChat
 * tests build WXEntryActivity from an intent carrying a SendAuth.Resp. Success is checked through
 * MyUtils.isLogin, GlobalInfo.userInfo and the encrypted login_info preference; failures through
 * the latest toast's text.
 */
package com.common.tang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.wx.WxConfig;

import cn.suoqingning.db.R;
import cn.suoqingning.db.wxapi.WXEntryActivity;

import com.common.tang.LoopbackApp;
import com.google.gson.Gson;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.utils.MyUtils;
import com.tang.project.utils.SPUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import localserver.BusinessServer;
import localserver.WeChatServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** QQ's or WeChat's sign-in answer, then the server's login, stored as the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Static so one WeChat server serves every test of the class; it is stopped after the last
     * one.
     */
    private static WeChatServer weChat;
    private BusinessServer server;
    private Context context;
    private ActivityController<LoginActivity> screen;

    @BeforeClass
    public static void startWeChat() throws Exception {
        weChat = LoopbackApp.weChat();
    }

    @AfterClass
    public static void stopWeChat() {
        weChat.stop();
        System.clearProperty("daoban.wx.url");
    }

    @Before
    public void setUp() throws Exception {
        context = LoopbackApp.start();
        server = LoopbackApp.business();
        PackageInfo qq = new PackageInfo();
        qq.packageName = TencentHelper.QQ_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(qq);
    }

    @After
    public void tearDown() {
        // Every test assigns screen, so there is always a controller to destroy here.
        screen.destroy();
        server.stop();
    }

    @Test
    public void qqLoginStoresTheServersUser() throws Exception {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = screen.get();
        ((CheckBox) activity.findViewById(R.id.rb_login)).setChecked(true);
        activity.findViewById(R.id.ll_login_qq).performClick();
        TencentHelper.onLoginAnswer("qq-open-1", "{\"nickname\":\"阿安\",\"figureurl\":\"http://127.0.0.1/a.png\"}");
        // await keeps idling until MyUtils.isLogin turns true, or fails after its timeout.
        LoopbackApp.await(MyUtils::isLogin);

        // The tests expect user type 3 after a QQ login and 2 after a WeChat one.
        assertEquals(3, GlobalInfo.userInfo.getUserType());
        assertTrue(GlobalInfo.userInfo.getId() > 0);
        assertTrue(MyUtils.hasLoginFlag());
        assertEquals("阿安", MyUtils.getNickName());
        // login_info holds the user encrypted; decrypting and parsing it must give the same token
        // as the in-memory user.
        UserVo stored = new Gson().fromJson(MyUtils.decryptString((String) SPUtils.get(context, "login_info", "")), UserVo.class);
        assertEquals(GlobalInfo.userInfo.getToken(), stored.getToken());
        // idleFor moves the looper clock on one second, running delayed work posted by the screen
        // before it is checked as finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheAgreementTickedQqIsNotAsked() throws Exception {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = screen.get();
        activity.findViewById(R.id.ll_login_qq).performClick();
        TencentHelper.onLoginAnswer("qq-open-1", "{\"nickname\":\"阿安\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyUtils.isLogin());
    }

    @Test
    public void aCancelledWeChatSignInLogsNobodyIn() throws Exception {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        // A cancelled answer gives the fixed prefix followed by 登录取消！ and no login.
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                LoopbackApp.weChatAnswer(WXEntryActivity.class, cancelled)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("微信登录异常，请换其他方式登录:登录取消！", toast.getText().toString());
        assertFalse(MyUtils.isLogin());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void anUnknownWeChatCodeFailsWithWeChatsAnswerAndLogsNobodyIn() throws Exception {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-9";
        Robolectric.buildActivity(WXEntryActivity.class, LoopbackApp.weChatAnswer(WXEntryActivity.class, answer)).setup();
        LoopbackApp.await(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // For the code wx-code-9 the WeChat server answers with an error body, which the toast
        // quotes after the fixed prefix.
        assertEquals("微信登录异常，请换其他方式登录:{\"errcode\":40029,\"errmsg\":\"invalid code\"}", toast.getText().toString());
        assertFalse(MyUtils.isLogin());
    }

    @Test
    public void anUnreachableWeChatFailsTheSignIn() throws Exception {
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // Starting then stopping a server gives a url whose port nothing listens on; replaceFirst
        // swaps WX_OAUTH2's scheme and host for it, keeping the path, so the request can't
        // connect.
        WeChatServer gone = new WeChatServer();
        gone.start();
        String closed = gone.url();
        gone.stop();
        WxConfig.WX_OAUTH2 = WxConfig.WX_OAUTH2.replaceFirst("^https?://[^/]+/", closed);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-2";
        Robolectric.buildActivity(WXEntryActivity.class, LoopbackApp.weChatAnswer(WXEntryActivity.class, answer)).setup();
        LoopbackApp.await(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // Only the prefix is checked, since the connection error's message after it isn't fixed.
        assertTrue(toast.getText().toString().startsWith("微信登录异常，请换其他方式登录:"));
        assertFalse(MyUtils.isLogin());
    }

    /** WeChat's auth code, through WxMgr's token and user-info requests, ends in a named login on Mine. */
    @Test
    public void aWeChatSignInLogsTheUserInAndNamesThemOnMine() throws Exception {
        // The login starts from Mine's ll_login, so the LoginActivity is built from the intent
        // HomeActivity itself started.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.mcb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.ll_login).performClick();
        screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-2";
        Robolectric.buildActivity(WXEntryActivity.class, LoopbackApp.weChatAnswer(WXEntryActivity.class, answer)).setup();
        TextView name = home.get().findViewById(R.id.tv_vip_user_name);
        // Waits for both the login and the name 阿梅 on Mine, as the name can appear after the login
        // flag is set.
        LoopbackApp.await(() -> MyUtils.isLogin() && "阿梅".equals(name.getText().toString()));
        assertEquals(2, GlobalInfo.userInfo.getUserType());
        assertEquals("http://127.0.0.1/avatar/2.png", GlobalInfo.userInfo.getAvatar());
        home.destroy();
    }
}
