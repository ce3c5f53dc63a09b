/*
 * Checks the output size, frame count and start time of Video2GifConverter on a test video whose
 * samples carry real times. Robolectric's extractor gives every sample the time 0. The
 * TimedExtractor shadow, applied to the whole class, therefore counts successful advances and
 * reports 40 ms per sample. The convert helper runs one conversion with a 32x32 bound and a 0.2 s
 * step, then blocks until onFinish. The tests then read the GIF's header bytes and count its
 * images with ImageIO.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.media.MediaExtractor;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = Video2GifConverterTest.TimedExtractor.class)
public class Video2GifConverterTest {

    /** A device's extractor gives each sample its time (Robolectric's gives 0): 25 samples a second here. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Counts the samples this extractor has advanced past; each new extractor starts again at
         * 0.
         */
        private int sample;

        @Implementation
        protected boolean advance() {
            boolean advanced = super.advance();
            // The count rises only when super.advance succeeded, so the reported time stops
            // growing once the track ends.
            if (advanced) {
                sample++;
            }
            return advanced;
        }

        @Implementation
        protected long getSampleTime() {
            // For example, sample index 25 reports 25 * 40000 = 1000000 us.
            return sample * 40_000L;
        }
    }

    /** Converts startUs to 2 s of the video, a 32x32-bound frame every 0.2 s, into a GIF in the cache folder; waits for its end. */
    private static File convert(String video, String name, long startUs) throws InterruptedException {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // onInterrupt does nothing, so an interrupted job shows up as the 20 s await below running
        // out.
        CountDownLatch finished = new CountDownLatch(1);
        assertTrue(new Video2GifConverter().start(video, gif.getPath(), 32, 32, startUs, 2_000_000, 200_000,
                Video2GifConverter.EComposeQualityType.EQualityNormal, new AtomicBoolean(), new Video2GifConverter.OnComposerStateListener() {
                    @Override
                    public void onProgress(String src, String out, int progress) {
                    }

                    @Override
                    public void onFinish(String src, String out, long useTime) {
                        finished.countDown();
                    }

                    @Override
                    public void onInterrupt(String src, String out) {
                    }

                    @Override
                    public boolean onFrameBitmapProcess(String src, String out, Canvas canvas, long timeUs, Object info) {
                        return true;
                    }
                }));
        // await returns false if 20 s pass without a finish, and that fails the test.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        return gif;
    }

    @Test
    public void gifHasTheAskedSizeAndOneFramePerStep() throws Exception {
        // Robolectric's extractor reads a codec input buffer-full (512 bytes) as one sample: 75 samples, 3 s
        String video = MediaComposerTest.videoFile("gif-source.mp4", 3_000_000, new byte[75 * 512]);

        File gif = convert(video, "out.gif", 0);
        byte[] bytes = Files.readAllBytes(gif.toPath());
        // logical screen: 32 wide, and 24 high from the 4:3 video
        assertEquals(32, (bytes[6] & 0xFF) | (bytes[7] & 0xFF) << 8);
        assertEquals(24, (bytes[8] & 0xFF) | (bytes[9] & 0xFF) << 8);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
        // 0 to 2 s every 0.2 s
        assertEquals(11, reader.getNumImages(true));
    }

    @Test
    public void gifStartsAtTheAskedTimeWhenTheKeyFrameIsEarlier() throws Exception {
        // Robolectric's extractor does not seek: decoding starts at 0 s, as on a device whose key frame before 1 s is at 0 s
        String video = MediaComposerTest.videoFile("gif-late.mp4", 3_000_000, new byte[75 * 512]);

        File gif = convert(video, "late.gif", 1_000_000);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(Files.readAllBytes(gif.toPath()))));
        // 1 to 2 s every 0.2 s
        assertEquals(6, reader.getNumImages(true));
    }
}
