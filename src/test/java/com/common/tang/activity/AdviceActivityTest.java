/*
 * Tests the feedback screen against a loopback business server: submitted text must reach the
 * server as the content of its first recorded message, after which the screen finishes and starts
 * AdviceSuccessActivity, while text made only of spaces sends nothing, keeps the screen open and
 * starts nothing.
 */
package com.common.tang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.belvalin.daoban.AdviceSuccessActivity;
import cn.suoqingning.db.R;

import com.common.tang.LoopbackApp;

import localserver.BusinessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {
    private BusinessServer server;

    /**
     * Every test gets reset app statics and a fresh server that the business client points at;
     * tearDown stops it so no server outlives its test.
     */
    @Before
    public void setUp() throws Exception {
        LoopbackApp.start();
        server = LoopbackApp.business();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedbackIsSentThenTheSuccessPageOpens() throws Exception {
        AdviceActivity activity = Robolectric.setupActivity(AdviceActivity.class);
        ((EditText) activity.findViewById(R.id.et_advice)).setText("夜班提醒早一点");
        activity.findViewById(R.id.tv_advice_submit).performClick();
        // The answer arrives off the main thread, so the test idles the looper for up to 10 s
        // until the screen finishes.
        LoopbackApp.await(activity::isFinishing);

        // The first message the server recorded must carry the typed text as its JSON field
        // content.
        assertEquals("夜班提醒早一点", server.messages().get(0).get("content").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdviceSuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        AdviceActivity activity = Robolectric.setupActivity(AdviceActivity.class);
        ((EditText) activity.findViewById(R.id.et_advice)).setText("   ");
        activity.findViewById(R.id.tv_advice_submit).performClick();
        // Runs whatever the click posted before asserting that nothing was sent, finished or
        // started.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.messages().isEmpty());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
