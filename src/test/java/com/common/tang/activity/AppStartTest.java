/*
 * Starts the app the way a launcher would: the manifest's launch intent must name SplashActivity,
 * which is set up and idled, and the agreement shown is the first DialogFragment among its
 * fragments. Agreeing is followed by an intent for HomeActivity, awaited on the application's
 * shadow; refusing twice ends in a System.exit stopped by a SecurityManager. The tab test clicks
 * each tab and checks that only its fragment in fl_content is visible. Local business and ad
 * servers are started once for the class and reached through system properties.
 */
package com.common.tang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import cn.belvalin.daoban.ui.fragment.CameraByOpenGlActivity;
import cn.belvalin.daoban.ui.fragment.HomeFragment;
import cn.belvalin.daoban.ui.fragment.MemoFragment;
import cn.belvalin.daoban.ui.fragment.ScheduleListFragment;
import cn.suoqingning.db.R;

import com.common.tang.MyApplication;
import com.common.tang.fragment.MineFragment;
import com.common.tang.dialog.AgreementXia;
import com.dorbefen.commonframe.config.PreferenceConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.function.BooleanSupplier;

import localserver.AdServer;
import localserver.BusinessServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as Android runs it: MyApplication, the launcher activity from the manifest,
 * the agreement, then HomeActivity with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs once before any test, so both urls are set before any test starts the app.
     */
    @BeforeClass
    public static void servers() throws Exception {
        BusinessServer business = new BusinessServer();
        business.start();
        AdServer ad = new AdServer();
        ad.start();
        System.setProperty("daoban.business.url", business.url());
        System.setProperty("daoban.ad.url", ad.url());
    }

    /**
     * Polls the condition every 20 ms, idling the main looper each time so posted results land,
     * and throws AssertionError once 10 s pass with it still false. A condition already true
     * returns at once without idling.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) throw new AssertionError("not within 10 s");
            Thread.sleep(20);
        }
    }

    private static Activity launch() {
        Context context = ApplicationProvider.getApplicationContext();
        // The launch intent comes from the manifest's launcher entry, so the assertion fails if
        // another activity becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Returns the first DialogFragment in getFragments order, or null when none is added; null is
     * how a start without the agreement shows.
     */
    private static DialogFragment agreement(FragmentActivity splash) {
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    private static Intent homeStartedBy(Activity splash) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        // peek waits without consuming; get then removes the intent, so a later call sees the next
        // start.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void agreeingOpensHomeWithTheCalendarAndTheNextStartSkipsTheAgreement() throws Exception {
        assertTrue(ApplicationProvider.getApplicationContext() instanceof MyApplication);
        FragmentActivity splash = (FragmentActivity) launch();
        DialogFragment dialog = agreement(splash);
        assertNotNull("the agreement is shown on the first start", dialog);
        dialog.getDialog().findViewById(R.id.btn_my_sure).performClick();
        Intent home = homeStartedBy(splash);
        assertTrue(PreferenceConfig.getKeyValue("Accept_Agreement", Boolean.class));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(com.tang.project.R.id.fl_content);
        assertTrue(shown instanceof HomeFragment);
        // The count read back must be 1 after this first home screen.
        assertEquals(1, (int) PreferenceConfig.getKeyValue("number_of_used", Integer.class));

        // The second launch in the same test sees the stored acceptance, so no agreement is shown
        // and home starts directly.
        FragmentActivity second = (FragmentActivity) launch();
        assertNull("no agreement on the next start", agreement(second));
        homeStartedBy(second);
    }

    /** The agreement's text comes back in a dialog made from its parcelled arguments, and from a serialized copy. */
    @Test
    public void theAgreementsTextSurvivesItsSavedState() throws Exception {
        FragmentActivity splash = (FragmentActivity) launch();
        DialogFragment shown = agreement(splash);
        String text = ((TextView) shown.getDialog().findViewById(R.id.dialog_content)).getText().toString();
        // Writing the arguments to a Parcel and reading them back with AgreementXia's class loader
        // imitates restoring the fragment's arguments, and the rebuilt dialog must show the same
        // text.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(shown.getArguments());
        parcel.setDataPosition(0);
        AgreementXia restored = new AgreementXia();
        restored.setArguments(parcel.readBundle(AgreementXia.class.getClassLoader()));
        parcel.recycle();
        restored.show(splash.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ((TextView) restored.getDialog().findViewById(R.id.dialog_content)).getText().toString());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The spannable_string entry must survive Java serialization; its toString after the round
        // trip must equal the shown text.
        new ObjectOutputStream(bytes).writeObject(shown.getArguments().getSerializable("spannable_string"));
        assertEquals(text, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject().toString());
    }

    @Test
    public void refusingTwiceLeavesTheApp() throws Exception {
        FragmentActivity splash = (FragmentActivity) launch();
        agreement(splash).getDialog().findViewById(R.id.btn_my_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View again = ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel);
        assertNotNull("the second chance is offered", again);
        // The previous manager is put back in finally so later tests run without ExitCatcher.
        SecurityManager before = System.getSecurityManager();
        ExitCatcher catcher = new ExitCatcher();
        System.setSecurityManager(catcher);
        try {
            // System.exit reaches checkExit, which throws, so the click ends in the
            // SecurityException caught below.
            again.performClick();
        } catch (SecurityException exited) {
            // stopped by ExitCatcher
        } finally {
            System.setSecurityManager(before);
        }
        // the process ends (AppUtils.exitApp's System.exit), which closes every screen
        assertTrue(catcher.exited);
        assertFalse(PreferenceConfig.getKeyValue("Accept_Agreement", Boolean.class));
    }

    @Test
    public void eachTabShowsItsOwnFragment() {
        // HomeActivity is built here without launch(), so PreferenceConfig is initialised first.
        PreferenceConfig.init(ApplicationProvider.getApplicationContext());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // tabs[i] and fragments[i] are paired by index; both arrays must keep the same length and
        // order.
        int[] tabs = {R.id.mcb_video, R.id.mcb_audio, R.id.mcb_find, R.id.mcb_files, R.id.mcb_my};
        Class<?>[] fragments = {ScheduleListFragment.class, MemoFragment.class, HomeFragment.class,
                CameraByOpenGlActivity.class, MineFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getClass() == fragments[i]) {
                    assertFalse(f.isHidden());
                } else if (f.getId() == com.tang.project.R.id.fl_content) {
                    assertTrue(f.getClass().getSimpleName() + " hidden", f.isHidden());
                }
            }
        }
    }

    /**
     * The empty checkPermission lets every other check pass, including putting the old manager
     * back; only checkExit records the exit and throws, which keeps System.exit from ending the
     * test JVM.
     */
    private static class ExitCatcher extends SecurityManager {
        boolean exited;

        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            exited = true;
            throw new SecurityException("exit " + status);
        }
    }
}
