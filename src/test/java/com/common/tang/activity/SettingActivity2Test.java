/*
 * Tests the settings screens for a signed-in user of type 2: the logout and cancel-account items
 * show, auto-save turns on only for a VIP and otherwise opens the VIP page, clearing the cache
 * shows a dialog, the about page shows the version, and logout hides the account items. Each test
 * sets GlobalInfo.userInfo and the login flag before building the activity. Each ends by waiting
 * for the loopback server's start call to put a user back into GlobalInfo after logout, then
 * destroys the activity.
 */
package com.common.tang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import cn.suoqingning.db.R;

import com.common.tang.LoopbackApp;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.utils.MyUtils;

import java.lang.reflect.Field;

import localserver.BusinessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivity2Test {
    private BusinessServer server;

    @Before
    public void setUp() throws Exception {
        LoopbackApp.start();
        server = LoopbackApp.business();
        // A test before may have left ButterKnife's clicks off (a click whose re-enable never ran).
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles after each tap so ButterKnife's posted re-enable runs; without it the next tap in the
     * same test would be ignored.
     */
    private static void click(SettingActivity2 activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemsFollowLoginAndVip() throws Exception {
        // A user of type 2 with no VIP value set, which counts as no VIP in the first auto-save
        // tap.
        UserVo user = new UserVo();
        user.setUserType(2);
        GlobalInfo.userInfo = user;
        MyUtils.setLoginFlag(true);
        ActivityController<SettingActivity2> controller = Robolectric.buildActivity(SettingActivity2.class).setup();
        SettingActivity2 activity = controller.get();
        CheckBox autoSave = activity.findViewById(R.id.cb_auto_save);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_cancel_account).getVisibility());

        // No VIP: auto-save stays off and the VIP page opens.
        click(activity, R.id.cb_auto_save);
        // The box is unchecked again and the VIP upgrade page is the activity started.
        assertFalse(SettingActivity2.isAutoSave());
        assertFalse(autoSave.isChecked());
        assertEquals(VipUpdateActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A VIP turns it on.
        user.setVip(1);
        // The same UserVo object is in GlobalInfo, so setting vip on it changes what this second
        // tap sees.
        click(activity, R.id.cb_auto_save);
        assertTrue(SettingActivity2.isAutoSave());

        click(activity, R.id.menu_clear_cache);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String content = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
        // startsWith allows text after the fixed prefix; the content is the failure message so a
        // mismatch shows the real text.
        assertTrue(content, content.startsWith("成功清除缓存"));
        // Dismissed so the logout tap below does not run with the dialog still showing.
        ShadowDialog.getLatestDialog().dismiss();

        click(activity, R.id.tv_logout);
        assertFalse(MyUtils.isLogin());
        assertFalse(MyUtils.hasLoginFlag());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_logout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_cancel_account).getVisibility());
        // The guest user comes back from the server's start call.
        LoopbackApp.await(() -> GlobalInfo.userInfo != null);
        controller.destroy();
    }

    @Test
    public void settingItemsAnswerTapsAboutShowsTheVersionAndLogoutLogsOut() throws Exception {
        UserVo user = new UserVo();
        user.setUserType(2);
        GlobalInfo.userInfo = user;
        MyUtils.setLoginFlag(true);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        // Without idling, the started Intent is already recorded and is used to build the about
        // page.
        activity.findViewById(R.id.menu_about_me).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The about page must show exactly this version text.
        assertEquals("V4.6.471", ((TextView) aboutUs.findViewById(R.id.tv_about_version)).getText().toString());

        // The click helper takes only SettingActivity2, so this tap idles the looper by hand.
        activity.findViewById(R.id.tv_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyUtils.isLogin());
        assertFalse(MyUtils.hasLoginFlag());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_logout).getVisibility());
        LoopbackApp.await(() -> GlobalInfo.userInfo != null);
        controller.destroy();
    }
}
