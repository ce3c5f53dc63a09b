package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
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
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            if (track < 0) {
                return -1;
            }
            int position = ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[track];
            byte[] samples = ReflectionHelpers.getField(ReflectionHelpers.<List<?>>getField(this, "tracks").get(track), "sampleData");
            return position < samples.length ? position * 1_000_000L / (44100 * 4) : -1;
        }
    }

    @Test
    public void soundComesOutBackward() throws Exception {
        MediaComposerTest.addEncoder();
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        short[] low = MediaComposerTest.sine(22050, 300);
        short[] high = MediaComposerTest.sine(22050, 1200);
        short[] tone = new short[low.length + high.length];
        System.arraycopy(low, 0, tone, 0, low.length);
        System.arraycopy(high, 0, tone, low.length, high.length);
        String path = MediaComposerTest.audioFile("tones.mp4", 44100, tone);
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        video.setLong(MediaFormat.KEY_DURATION, 1_000_000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reversed.mp4");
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
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // the test codecs pass the PCM through and no video frame reaches the encoder here: the file is the sound,
        // frame for frame backward, so the high half comes first
        short[] backward = new short[tone.length];
        for (int i = 0; i < tone.length; i += 2) {
            backward[i] = tone[tone.length - 2 - i];
            backward[i + 1] = tone[tone.length - 1 - i];
        }
        assertArrayEquals(MediaComposerTest.pcm(backward), Files.readAllBytes(out.toPath()));
    }
}
