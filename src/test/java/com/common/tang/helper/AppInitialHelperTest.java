/*
 * Tests the trial that appStartRequest applies to the user the server sends back. With no
 * first_use_time stored it records the current time and marks the user free; a first use two days
 * back makes the user a VIP, and four days back ends the trial. Each test starts a fresh loopback
 * server, writes first_use_time into MyAppPrefs where it needs one, and waits until a user is
 * stored and the time key exists.
 */
package com.common.tang.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.tang.LoopbackApp;
import com.tang.project.config.GlobalInfo;
import com.tang.project.utils.MyUtils;

import localserver.BusinessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 3-day trial that appStartRequest applies to the user the server answers. */
@RunWith(RobolectricTestRunner.class)
public class AppInitialHelperTest {
    /**
     * 86,400,000 ms; the long suffix keeps multiples such as 4 * DAY and their subtraction from
     * currentTimeMillis in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private BusinessServer server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = LoopbackApp.start();
        server = LoopbackApp.business();
        prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The answer comes off the main thread; waiting for both the user and the key means the
     * assertions run after each has been written.
     */
    private void appStart() throws Exception {
        AppInitialHelper.appStartRequest(context);
        LoopbackApp.await(() -> GlobalInfo.userInfo != null && prefs.contains("first_use_time"));
    }

    @Test
    public void firstUseRecordsTheTimeAndIsFree() throws Exception {
        long before = System.currentTimeMillis();
        // LoopbackApp.start sets isFree to true, so it is cleared first to prove the request sets
        // it again.
        GlobalInfo.isFree = false;
        appStart();
        assertTrue(GlobalInfo.isFree);
        // The default -1 fails when no time was stored, and the time must not be earlier than the
        // test's start.
        assertTrue(prefs.getLong("first_use_time", -1) >= before);
    }

    @Test
    public void withinThreeDaysTheUserIsVip() throws Exception {
        // commit writes at once, so the two-day-old time is in place before the request reads it;
        // two days falls inside the three-day trial.
        prefs.edit().putLong("first_use_time", System.currentTimeMillis() - 2 * DAY).commit();
        appStart();
        assertEquals(1, GlobalInfo.userInfo.getVip());
        assertTrue(MyUtils.isVip());
    }

    @Test
    public void afterThreeDaysTheTrialIsOver() throws Exception {
        // Four days back lies past the three-day trial, so both free and VIP must be off.
        prefs.edit().putLong("first_use_time", System.currentTimeMillis() - 4 * DAY).commit();
        appStart();
        assertFalse(GlobalInfo.isFree);
        assertFalse(MyUtils.isVip());
    }
}
