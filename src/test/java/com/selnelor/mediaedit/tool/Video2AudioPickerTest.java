/*
 * Checks that Video2AudioPicker turns the sound track of a video into an MP3 file, and that it
 * refuses a track it has no decoder for. Each test writes a file in the cache folder and registers
 * an AAC track for that path with Robolectric's extractor shadow. Where decoding is wanted, the
 * test also lists a decoder and gives it pass-through behaviour, then calls start. The first test
 * polls until the listener reports the finish and then checks the bytes of the result. The second
 * test checks that start returns false and that no output file is written.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Video2AudioPickerTest {

    @Test
    public void audioOfAVideoIsExtractedToMp3() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "in.mp4");
        // The file holds one byte so that the path exists; what the extractor hands out is the
        // track registered below against the same path.
        Files.write(video.toPath(), new byte[]{0});
        File mp3 = new File(dir, "out.mp3");

        // one second of 16-bit stereo PCM as the "compressed" samples; the test decoder copies
        // them through unchanged
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128_000);
        // 44100 frames of two 16-bit channels take 4 bytes each, so 176400 bytes make up the one
        // second that KEY_DURATION declares.
        byte[] pcm = new byte[44100 * 4];
        for (int i = 0; i < pcm.length / 2; i++) {
            // i counts 16-bit values, and i / 2 is integer division, so both channels of a stereo
            // frame get the same sample of a 440 Hz tone: i = 4 and i = 5 are both frame 2. An
            // amplitude of 8000 stays well within the short range.
            short s = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 44100));
            // Each sample is stored little-endian, low byte first and then the high byte.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, pcm);
        // Listing a decoder whose capabilities carry this exact format lets the codec lookup for
        // the track succeed; the second test leaves this out and its start is refused.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(false)
                        .build())
                .build());
        // Input and output buffers are 8192 bytes each, and the lambda copies every input buffer
        // straight into the output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));

        // Atomics are used because the listener may be called from the converter's thread while
        // the test thread reads these values.
        AtomicBoolean finished = new AtomicBoolean();
        AtomicInteger lastPercent = new AtomicInteger(-1);
        boolean started = new Video2AudioPicker().start(video.getPath(), mp3.getPath(), 0, -1, new AtomicBoolean(),
                new Video2AudioPicker.OnComposerStateListener() {
                    @Override
                    public void onProgress(String sourcePath, String targetPath, int percent) {
                        lastPercent.set(percent);
                    }

                    @Override
                    public void onFinish(String sourcePath, String targetPath, long costTime) {
                        finished.set(true);
                    }

                    @Override
                    public void onInterrupt(String sourcePath, String targetPath) {
                    }
                });
        assertTrue(started);
        // The loop runs at most 200 rounds of 50 ms, about 10 s. Idling the main looper each round
        // runs anything posted to it, so a finish delivered through that looper also arrives.
        for (int i = 0; i < 200 && !finished.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished.get());
        byte[] out = Files.readAllBytes(mp3.toPath());
        assertTrue(out.length > 1000);
        // An MP3 frame header begins with 11 set bits: all eight of the first byte and the top
        // three of the second.
        assertEquals((byte) 0xFF, out[0]);
        assertEquals(0xE0, out[1] & 0xE0);
        // start also returns false when the target is the source path itself, the end is 100 and
        // no listener is given.
        assertFalse(new Video2AudioPicker().start(video.getPath(), video.getPath(), 0, 100, new AtomicBoolean(), null));
    }

    @Test
    public void aSoundWithoutADecoderIsRefused() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "nodecoder.mp4");
        Files.write(video.toPath(), new byte[]{0});
        File mp3 = new File(dir, "nodecoder.mp3");
        // no decoder is listed for this track
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        // Only the track is registered; with no codec listed for AAC, start must return false
        // before it creates the target.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[44100 * 4]);

        assertFalse(new Video2AudioPicker().start(video.getPath(), mp3.getPath(), 0, -1, new AtomicBoolean(),
                new Video2AudioPicker.OnComposerStateListener() {
                    @Override
                    public void onProgress(String sourcePath, String targetPath, int percent) {
                    }

                    @Override
                    public void onFinish(String sourcePath, String targetPath, long costTime) {
                    }

                    @Override
                    public void onInterrupt(String sourcePath, String targetPath) {
                    }
                }));
        assertFalse(mp3.exists());
    }
}
