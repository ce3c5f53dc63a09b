/*
 * Runs the app from its launcher intent through the splash screen, the agreement dialog and each
 * of HomeActivity's five tabs, saving a 720×1280 PNG of every screen to target/screens.
 * startServers runs first, starting five loopback servers and putting their URLs and a location
 * value into system properties before the application object reads them. The test then taps the
 * agreement's confirm button, polls the looper until the splash screen asks for another activity,
 * and builds HomeActivity from that intent itself, since Robolectric records started activities
 * without launching them.
 */
package com.common.tang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import cn.suoqingning.db.R;

import com.common.tang.activity.HomeActivity;
import com.common.tang.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import localserver.AdServer;
import localserver.BusinessServer;
import localserver.UpdateServer;
import localserver.WeChatServer;
import localserver.WeatherServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (README's start command: mvn -B -ntp test -Dtest=StartApp), with
 * the loopback servers, agrees to the agreement, and writes a picture of each screen it reaches to
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A relative path, so it resolves against the directory the tests run in.
     */
    private static final File OUT = new File("target/screens");

    /**
     * Idles first so work posted to the main looper reaches the views, then measures and lays out
     * the root at exactly 720×1280 so the drawing has a fixed size whatever the window reports;
     * quality 100 is ignored for PNG, which is lossless.
     */
    private static void shoot(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs returns false when the directory already exists, which is fine here.
        OUT.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The launcher intent carries the action and category a real start would; it is passed to
        // SplashActivity, which is built directly.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        FragmentActivity splash = (FragmentActivity) Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shoot(splash.getWindow().getDecorView(), "1-splash");
        // Only a DialogFragment is taken as the agreement; if none is present nothing is clicked,
        // and the wait below runs to its deadline.
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                Dialog agreement = ((DialogFragment) f).getDialog();
                shoot(agreement.getWindow().getDecorView(), "2-agreement");
                agreement.findViewById(R.id.btn_my_sure).performClick();
            }
        }
        Application app = ApplicationProvider.getApplicationContext();
        long deadline = System.currentTimeMillis() + 10_000;
        // peek leaves the intent queued so getNextStartedActivity can take it below; the sleep
        // gives the other threads time, for up to 10 s.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Activity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The two arrays are paired by index: tabs[2] is photographed as 5-memos, so both need the
        // same length.
        int[] tabs = {R.id.mcb_find, R.id.mcb_video, R.id.mcb_audio, R.id.mcb_files, R.id.mcb_my};
        String[] names = {"3-calendar", "4-stats", "5-memos", "6-camera", "7-mine"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Gives background work time to post its results, which the idle inside shoot then
            // runs before drawing.
            Thread.sleep(300);
            shoot(home.getWindow().getDecorView(), names[i]);
        }
    }

    /** Before MyApplication is made, which reads the hosts. */
    @BeforeClass
    public static void startServers() throws Exception {
        // Each url() is read only after its server has started.
        BusinessServer business = new BusinessServer();
        business.start();
        UpdateServer update = new UpdateServer();
        update.start();
        AdServer ad = new AdServer();
        ad.start();
        WeatherServer weather = new WeatherServer();
        weather.start();
        WeChatServer weChat = new WeChatServer();
        weChat.start();
        System.setProperty("daoban.business.url", business.url());
        System.setProperty("daoban.update.url", update.url());
        System.setProperty("daoban.ad.url", ad.url());
        System.setProperty("qweather.domain", weather.url());
        System.setProperty("daoban.wx.url", weChat.url());
        System.setProperty("xlocation.location", "116.40,39.90");
    }
}
