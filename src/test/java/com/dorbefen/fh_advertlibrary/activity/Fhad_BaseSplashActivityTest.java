/*
 * Runs a splash activity subclass whose answers put it on the path for a returning, agreed,
 * non-VIP user, while the ad host points at a port with nothing listening. The tests count calls
 * to skip(). Starting the activity must lead to exactly one skip. After that, calling showAdvert
 * with one stored "open" advert of type 9 must lead to a second skip.
 */
package com.dorbefen.fh_advertlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.test.core.app.ApplicationProvider;

import com.dorbefen.fh_advertlibrary.config.AdvertConfig;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Fhad_BaseSplashActivityTest {

    /** A returning, agreed, non-VIP user: onCreate goes straight to confirm(). */
    public static class TestSplashActivity extends Fhad_BaseSplashActivity {
        /**
         * Counts skip() calls; the tests use it as the only sign that the splash flow has reached
         * its end.
         */
        int skips;

        @Override
        public void initView() {
            // Fills the inherited rl_content and bt_confirm fields with views built in code and
            // makes them the content, so no layout resource is needed.
            rl_content = new RelativeLayout(this);
            bt_confirm = new Button(this);
            rl_content.addView(bt_confirm);
            setContentView(rl_content);
        }

        @Override
        public boolean isAccept() {
            return true;
        }

        @Override
        public int numberUsed() {
            return 1;
        }

        @Override
        public boolean isVip() {
            return false;
        }

        @Override
        public void isAgree(boolean isAgree) {
        }

        @Override
        public void skip() {
            skips++;
        }

        @Override
        public void showAgreementAlert() {
        }

        @Override
        public void initData() {
        }
    }

    @Before
    public void setUp() {
        // LitePal must be initialized before any AdvertModel is saved or queried.
        LitePal.initialize(ApplicationProvider.getApplicationContext());
        // Nothing listens here: every ad server request fails.
        AdvertConfig.GENERAL_HOST_BUSS = "http://127.0.0.1:9";
    }

    /**
     * Polls up to 100 rounds of about 50 ms each, roughly 5 seconds, and stops early once skips is
     * non-zero. It does not fail by itself; each caller asserts the count.
     */
    static void waitForSkip(TestSplashActivity activity) throws InterruptedException {
        for (int i = 0; i < 100 && activity.skips == 0; i++) {
            // Runs whatever has been posted to the main looper since the last round, and the sleep
            // gives work on other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void startWithFailingAdServerEndsInSkip() throws InterruptedException {
        TestSplashActivity activity = Robolectric.buildActivity(TestSplashActivity.class).setup().get();

        waitForSkip(activity);

        // Exactly one, so a failed request must not also cause a second skip.
        assertEquals(1, activity.skips);
    }

    @Test
    public void storedCsjOpenAdvertWithNoAdEndsInSkip() throws InterruptedException {
        TestSplashActivity activity = Robolectric.buildActivity(TestSplashActivity.class).setup().get();
        // The startup flow is allowed to finish first, so skips is already 1 before the stored
        // advert is used.
        waitForSkip(activity);
        AdvertModel open = new AdvertModel();
        open.setAdvert_location("open");
        open.setAdvert_type(9);
        assertTrue(open.save());

        // A single looper idle after showAdvert is enough for the second skip to happen.
        activity.showAdvert();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.skips);
    }
}
