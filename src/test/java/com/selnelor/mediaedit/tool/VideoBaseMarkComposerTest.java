/*
 * Composes a one-second generated video through VideoBaseMarkComposer, using the surface-encoder
 * shadow and the encoder that MediaComposerTest installs. The test counts the frame callbacks and
 * waits up to 20 seconds for onFinish. It then checks that the number of draws matches one frame
 * every 40 ms across the clip.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = MediaComposerTest.SurfaceEncoder.class)
public class VideoBaseMarkComposerTest {

    @Test
    public void composeOfAVideoDrawsEveryFrameAndFinishes() throws Exception {
        MediaComposerTest.addEncoder();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String video = MediaComposerTest.videoFile("clip.mp4", 1_000_000, new byte[0]);
        // Atomic because the frame callback runs off the test thread.
        AtomicInteger draws = new AtomicInteger();
        // The latch lets the test thread block until onFinish arrives, or give up after 20
        // seconds.
        CountDownLatch finished = new CountDownLatch(1);
        assertTrue(new VideoBaseMarkComposer().start(video, new File(dir, "marked.mp4").getPath(), null,
                VideoBaseMarkComposer.EComposeQualityType.EQualityNormal, new AtomicBoolean(), new VideoBaseMarkComposer.OnComposerStateListener() {
                    @Override
                    public void onFinish(String inputPath, String outputPath, long composeTime) {
                        finished.countDown();
                    }

                    @Override
                    public boolean onFrameBitmapProcess(String inputPath, String outputPath, Canvas canvas, long frameTimeMs, Object frameObj) {
                        draws.incrementAndGet();
                        // Returning true for every frame, and only the number of calls is checked.
                        return true;
                    }
                }));
        // At 25 fps frames are 40 ms apart: 1000 / 40 = 25 intervals, so 26 frame times counting
        // both ends, plus at most one drawn ahead.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // 0 to 1000 ms at 25 frames a second, and at most the frame drawn ahead of the mix
        assertTrue(draws.get() + " draws", draws.get() >= 26 && draws.get() <= 27);
    }
}
