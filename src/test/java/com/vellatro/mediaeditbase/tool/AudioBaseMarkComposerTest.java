/*
 * Runs AudioBaseMarkComposer over a generated sine-tone audio file, using the SurfaceEncoder
 * shadow and pass-through AAC codecs from MediaComposerTest. The listener counts each frame bitmap
 * it is asked to draw, and onFinish releases a latch the test waits on. The test checks the draw
 * count against a 1000 ms duration and expects the output file to hold the tone's PCM bytes, cut
 * to whole 4096-byte frames.
 */
package com.vellatro.mediaeditbase.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = MediaComposerTest.SurfaceEncoder.class)
public class AudioBaseMarkComposerTest {

    @Test
    public void composeOverASecondOfSoundDrawsEveryFrameAndKeepsTheSound() throws Exception {
        MediaComposerTest.addEncoder();
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        short[] tone = MediaComposerTest.sine(44100, 440);
        String sound = MediaComposerTest.audioFile("sound.m4a", 44100, tone);
        // The output frame is 64x48 and the composition lasts 1000 ms.
        AudioBaseMarkComposer.ComposeConfigure configure = new AudioBaseMarkComposer.ComposeConfigure();
        configure.outputVideoWidth = 64;
        configure.outputVideoHeight = 48;
        configure.duration = 1000;
        AtomicInteger draws = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(1);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "marked.mp4");
        // The AtomicBoolean is new and never set by the test.
        assertTrue(new AudioBaseMarkComposer().start(sound, out.getPath(), configure, new AtomicBoolean(), new AudioBaseMarkComposer.OnComposerStateListener() {
            @Override
            public void onFinish(String sourcePath, String outputPath, long duration) {
                finished.countDown();
            }

            @Override
            public void onProgress(String sourcePath, String outputPath, int progress) {
            }

            @Override
            public void onInterrupt(String sourcePath, String outputPath) {
            }

            @Override
            public boolean onFrameBitmapProcess(String sourcePath, String outputPath, Canvas canvas, long presentationTimeUs, Object data) {
                draws.incrementAndGet();
                // Returning true each time keeps the composer drawing through to the end.
                return true;
            }
        }));
        // Only onFinish counts the latch down, so an interrupt or a hang fails here after 20 s.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // 0 to 1000 ms at 25 frames a second, and at most the frame drawn ahead of the mix
        assertTrue(draws.get() + " draws", draws.get() >= 26 && draws.get() <= 27);
        // the test codecs pass the PCM through and no video frame reaches the encoder here: the file is the sound's whole 4096-byte frames
        byte[] pcm = MediaComposerTest.pcm(tone);
        // Whole frames only: for example, 10000 PCM bytes would leave 10000 / 4096 * 4096 = 8192
        // bytes in the file.
        assertArrayEquals(Arrays.copyOf(pcm, pcm.length / 4096 * 4096), Files.readAllBytes(out.toPath()));
    }
}
