/*
 * Runs the Mine tab inside a real HomeActivity and checks how it shows the login and VIP state,
 * and where its menu items lead. setUp switches to the tab, flushes the main looper so the
 * fragment is attached, then finds the MineFragment. It also waits until GlobalInfo.userInfo is
 * set. The first test logs in and mimics the app's login steps: it sets the global user and the
 * login flag, then posts the user on EventBus so the fragment refreshes. It then follows About,
 * Suggestion and Logout. The second test installs a fake QQ package and follows the share flow
 * through the server's share config.
 */
package com.common.tang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apache.rio.kluas_third.qq.TencentHelper;

import cn.suoqingning.db.R;

import com.common.tang.LoopbackApp;
import com.common.tang.activity.AboutUsActivity;
import com.common.tang.activity.AdviceActivity;
import com.common.tang.activity.HomeActivity;
import com.common.tang.net.MethodsRequest;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.LoginRequestBean;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.MyUtils;

import localserver.BusinessServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The Mine tab of HomeActivity follows the login and VIP state and opens its items. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private BusinessServer server;
    private ActivityController<HomeActivity> home;
    private MineFragment mine;

    @Before
    public void setUp() throws Exception {
        LoopbackApp.start();
        server = LoopbackApp.business();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The mcb_my click only schedules the tab switch; the idle below runs it, so the fragment
        // exists before it is looked up.
        home.get().findViewById(R.id.mcb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findFirst().get() throws if no MineFragment was added, so a broken tab switch fails
        // here.
        mine = (MineFragment) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        // The tests begin only after GlobalInfo.userInfo is non-null, which none of this setUp
        // sets itself.
        LoopbackApp.await(() -> GlobalInfo.userInfo != null);
    }

    @After
    public void tearDown() {
        home.destroy();
        server.stop();
    }

    /**
     * Reads a TextView of the fragment's current view as a plain string.
     */
    private String text(int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLoginStateAndOpensItsItems() throws Exception {
        // Before any login, the name slot shows the login prompt and the logout entry is hidden.
        assertEquals("点击登录", text(R.id.tv_vip_user_name));
        assertEquals(View.GONE, mine.getView().findViewById(R.id.tv_logout).getVisibility());

        LoginRequestBean login = new LoginRequestBean();
        login.setUserType(2);
        login.setOpenid("wx-open-9");
        login.setNickname("小周");
        // The callback repeats the app's own login steps. Posting userInfo on EventBus is what
        // makes the fragment redraw its name, hint and logout entry.
        MethodsRequest.login(login, new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                GlobalInfo.userInfo = entity.getData();
                MyUtils.setLoginFlag(true);
                MyUtils.setNickName("小周");
                EventBus.getDefault().post(GlobalInfo.userInfo);
            }
        });
        // The redraw happens asynchronously after the login answer, so the test polls the name
        // rather than asserting right away.
        LoopbackApp.await(() -> "小周".equals(text(R.id.tv_vip_user_name)));
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.tv_logout).getVisibility());
        assertEquals("暂未开通会员", text(R.id.tv_vip_hint2));

        mine.getView().findViewById(R.id.menu_about_us).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // activity started after it.
        Intent about = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // The intent is replayed into a real AboutUsActivity to check that it shows the app_name
        // string.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals(home.get().getString(R.string.app_name),
                ((TextView) aboutUs.findViewById(R.id.tv_about_app_name)).getText().toString());
        // Pending main-looper work from the About screen is run before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        mine.getView().findViewById(R.id.menu_suggestion).performClick();
        assertEquals(AdviceActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idle();
        // Logout clears the login flag and hides the entry without waiting on the server, so both
        // are asserted at once.
        mine.getView().findViewById(R.id.tv_logout).performClick();
        assertTrue(!MyUtils.isLogin());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.tv_logout).getVisibility());
    }

    /** The share text comes from getShare, then the dialog hands it to QQ. */
    @Test
    public void shareGetsTheServersTextThenGoesToQq() throws Exception {
        // A package with QQ's name is installed so the share path sees QQ as present.
        PackageInfo qq = new PackageInfo();
        qq.packageName = TencentHelper.QQ_PACKAGE;
        shadowOf(home.get().getPackageManager()).installPackage(qq);
        mine.getView().findViewById(R.id.menu_share_friend).performClick();
        // The share config arrives from the server and the dialog opens asynchronously, so both
        // are awaited.
        LoopbackApp.await(() -> GlobalInfo.configShareVo != null && ShadowDialog.getLatestDialog() != null);
        assertEquals("倒班日历", GlobalInfo.configShareVo.getTitle());

        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        // The QQ answer is fed in directly, and the test checks the log line that the helper
        // writes for it.
        TencentHelper.onShareAnswer("分享成功");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("qq share result:分享成功")));
    }
}
