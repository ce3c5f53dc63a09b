/*
 * Checks VideoReverseConverter in three ways: video frames come out in reverse order, the sound
 * comes out reversed frame by frame, and a file with only sound still finishes.
 * MediaComposerTest's SurfaceEncoder and a TimedExtractor, which derives sample times from the
 * bytes read so far, apply to every test. framesAreDrawnBackward adds two more shadows:
 * KeyFrameExtractor, which marks every sample as a key frame and steps over unread samples, and
 * DrawnFrames, which records the colour of each cached frame the converter decodes. The content of
 * each frame comes from ShadowMediaMetadataRetriever frames registered at the same times as the
 * extractor's samples. The reverse helper runs a whole-file job with start's boolean set to true
 * and blocks until onFinish.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNativeBitmapFactory;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {MediaComposerTest.SurfaceEncoder.class, VideoReverseConverterTest.TimedExtractor.class})
public class VideoReverseConverterTest {

    /** Robolectric's extractor times every sample 0; a device times them, here by the bytes of 44.1 kHz stereo PCM read before. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        @Implementation
        protected long getSampleTime() {
            // Reads ShadowMediaExtractor's private fields by name through ReflectionHelpers, so
            // this code depends on those field names.
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            // With no track selected there is no sample, and it is reported as -1, the value
            // MediaExtractor gives at end of stream.
            if (track < 0) {
                return -1;
            }
            // The number of bytes of this track already read.
            int position = ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[track];
            byte[] samples = ReflectionHelpers.getField(ReflectionHelpers.<List<?>>getField(this, "tracks").get(track), "sampleData");
            // 44100 * 4 bytes are one second of 16-bit stereo, so 17640 bytes read give 100000 us.
            // Once the position passes the last byte, the time is -1.
            return position < samples.length ? position * 1_000_000L / (44100 * 4) : -1;
        }
    }

    /** A device's extractor flags key frames and steps a sample on advance, read or not; here every sample is a key frame and one not read is 0.1 s by TimedExtractor's clock. */
    @Implements(MediaExtractor.class)
    public static class KeyFrameExtractor extends TimedExtractor {
        /**
         * 17640 bytes, which is a tenth of a second by TimedExtractor's clock.
         */
        static final int SAMPLE = 44100 * 4 / 10;

        @Implementation
        protected int getSampleFlags() {
            // Every sample that exists is flagged as a key frame; past the end the flags are 0.
            return getSampleTime() >= 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        @Implementation
        protected boolean advance() {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            int[] lastReadSize = ReflectionHelpers.getField(this, "trackLastReadSize");
            // A zero last read size means the current sample was skipped without being read.
            // Setting it to SAMPLE makes the parent's advance step over a whole sample, as a
            // device's extractor would.
            if (track >= 0 && lastReadSize[track] == 0) {
                lastReadSize[track] = SAMPLE;
            }
            return super.advance();
        }
    }

    /** Notes the top-left colour of each file decoded: the converter decodes its cached frames only to draw them. */
    @Implements(value = BitmapFactory.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class DrawnFrames extends ShadowNativeBitmapFactory {
        /**
         * A thread-safe list, because decoding may happen on the converter's thread while the test
         * thread reads the list afterwards.
         */
        static final List<Integer> colours = new CopyOnWriteArrayList<>();

        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            // Decodes through decodeStream instead of the native decodeFile, and records the
            // top-left colour only when a bitmap came out.
            try (FileInputStream in = new FileInputStream(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                if (bitmap != null) {
                    colours.add(bitmap.getPixel(0, 0));
                }
                return bitmap;
            } catch (IOException e) {
                // An unreadable file gives null, matching what BitmapFactory.decodeFile returns.
                return null;
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {KeyFrameExtractor.class, DrawnFrames.class})
    public void framesAreDrawnBackward() throws Exception {
        MediaComposerTest.addEncoder();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "colours.mp4");
        // One byte so that the path exists; the sample data, metadata and frames are registered
        // against it below.
        Files.write(video.toPath(), new byte[]{0});
        DataSource source = DataSource.toDataSource(video.getPath());
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        // Three samples of SAMPLE bytes each, timed at 0, 0.1 and 0.2 s by TimedExtractor.
        ShadowMediaExtractor.addTrack(source, format, new byte[colours.length * KeyFrameExtractor.SAMPLE]);
        // Duration metadata is in milliseconds, so 1000 ms matches the track's 1000000 us.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        for (int i = 0; i < colours.length; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colours[i]);
            // Frames are registered at 0, 100000 and 200000 us, the same times as the three
            // samples, so each key frame has its own colour.
            ShadowMediaMetadataRetriever.addFrame(source, i * 100_000L, frame);
        }
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reversed.mp4");
        CountDownLatch finished = new CountDownLatch(1);
        assertTrue(new VideoReverseConverter().start(video.getPath(), out.getPath(), 0, -1, false, 1.0F, null, new AtomicBoolean(),
                new VideoReverseConverter.OnComposerStateListener() {
                    @Override
                    public void onFinish(String sourcePath, String outputPath, long costTimeMs) {
                        finished.countDown();
                    }

                    @Override
                    public void onInterrupt(String sourcePath, String outputPath) {
                        // Counting down on interrupt as well lets an interrupted job reach the
                        // assertions at once instead of waiting out the 20 s.
                        finished.countDown();
                    }

                    @Override
                    public void onProgress(String sourcePath, String outputPath, int percent) {
                    }
                }));
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // every key frame is cached (through the gated save) and drawn once, the last one first
        assertEquals(colours.length, DrawnFrames.colours.size());
        for (int i = 0; i < colours.length; i++) {
            int drawn = DrawnFrames.colours.get(i);
            int expected = colours[colours.length - 1 - i];
            // Each channel must lie within 7 of the expected colour; the hex value in the message
            // shows the colour actually drawn.
            assertTrue(Integer.toHexString(drawn), Math.abs(Color.red(drawn) - Color.red(expected)) < 8
                    && Math.abs(Color.green(drawn) - Color.green(expected)) < 8 && Math.abs(Color.blue(drawn) - Color.blue(expected)) < 8);
        }
    }

    /** Reverses the whole file, keeping its sound, into a file in the cache folder and waits for it to finish. */
    private static File reverse(String path, String name) throws InterruptedException {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        CountDownLatch finished = new CountDownLatch(1);
        assertTrue(new VideoReverseConverter().start(path, out.getPath(), 0, -1, true, 1.0F, null, new AtomicBoolean(),
                new VideoReverseConverter.OnComposerStateListener() {
                    @Override
                    public void onFinish(String sourcePath, String outputPath, long costTimeMs) {
                        finished.countDown();
                    }

                    @Override
                    public void onInterrupt(String sourcePath, String outputPath) {
                    }

                    @Override
                    public void onProgress(String sourcePath, String outputPath, int percent) {
                    }
                }));
        // onInterrupt does not count down here, so a job that never finishes fails after 20 s.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        return out;
    }

    @Test
    public void soundComesOutBackward() throws Exception {
        MediaComposerTest.addEncoder();
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        short[] low = MediaComposerTest.sine(22050, 300);
        short[] high = MediaComposerTest.sine(22050, 1200);
        // 22050 shorts at 300 Hz come first, then 22050 at 1200 Hz, so a reversal shows as the
        // high tone coming first.
        short[] tone = new short[low.length + high.length];
        System.arraycopy(low, 0, tone, 0, low.length);
        System.arraycopy(high, 0, tone, low.length, high.length);
        String path = MediaComposerTest.audioFile("tones.mp4", 44100, tone);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        // An AVC track with no samples gives the file a video track that delivers no frames.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
        File out = reverse(path, "reversed.mp4");
        // the test codecs pass the PCM through and no video frame reaches the encoder here: the file is the sound,
        // frame for frame backward, so the high half comes first
        short[] backward = new short[tone.length];
        for (int i = 0; i < tone.length; i += 2) {
            // The loop steps two shorts at a time, one stereo frame, and keeps the channel order
            // within each frame: a tone of a, b, c, d becomes c, d, a, b.
            backward[i] = tone[tone.length - 2 - i];
            backward[i + 1] = tone[tone.length - 1 - i];
        }
        // The whole output file must equal this PCM byte for byte.
        assertArrayEquals(MediaComposerTest.pcm(backward), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void soundWithoutVideoFinishes() throws Exception {
        MediaComposerTest.addEncoder();
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        // reverse fails through its own await if the job never reports its finish.
        String path = MediaComposerTest.audioFile("tone.m4a", 44100, MediaComposerTest.sine(44100, 300));
        // a file with only a sound track runs no video thread, and the job still ends
        reverse(path, "reversed.m4a");
    }
}
