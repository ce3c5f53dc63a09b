/*
 * Starts a 3000 ms countdown with 1000 ms ticks and drives it by moving Robolectric's main-looper
 * clock forward instead of waiting in real time. Tick values are rounded to whole seconds and
 * collected. The finished flag is checked before and after the end of the countdown.
 */
package com.dorbefen.fh_advertlibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Fhad_TimeCountTest {

    @Test
    public void ticksDownEachSecondThenFinishes() {
        List<Long> seconds = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag, since captured locals must
        // be effectively final.
        boolean[] finished = {false};
        new Fhad_TimeCount(3000, 1000, new Fhad_TimeCount.TimeOutCallback() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }

            @Override
            public void onTick(long ms) {
                // Rounding to seconds absorbs the few milliseconds by which the remaining time
                // falls short, so 2998 ms becomes 2.
                seconds.add(Math.round(ms / 1000.0));
            }
        }).start();

        // After 1500 ms the countdown is still inside its 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(finished[0]);
        // The clock now totals 3500 ms, past the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        assertTrue(finished[0]);
        assertEquals(3L, (long) seconds.get(0));
        assertEquals(2L, (long) seconds.get(1));
    }
}
