package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceChangerTest {

    /** Sign changes of the left channel of 16-bit stereo PCM over frames [from, to). */
    private static int crossings(byte[] pcm, int from, int to) {
        int count = 0;
        // Starting at from + 1 means each frame is compared with the one before it inside the
        // range.
        for (int i = from + 1; i < to; i++) {
            // Byte 4i + 1 is the high byte of frame i's left sample, and 4i − 3 is the same byte
            // of frame i − 1. The sign of the high byte is the sign of the sample.
            if ((pcm[4 * i + 1] < 0) != (pcm[4 * i - 3] < 0)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void pitchTwoDoublesTheTone() throws Exception {
        // the test codecs pass the PCM through, so the muxed samples are the changed PCM
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        // input buffers of the 64 KiB the job asks for (KEY_MAX_INPUT_SIZE), as a device encoder gives
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        // One second of a 300 Hz tone.
        String tone = MediaComposerTest.audioFile("tone.m4a", 44100, MediaComposerTest.sine(44100, 300));
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "changed.m4a");
        CountDownLatch finished = new CountDownLatch(1);
        assertTrue(new VoiceChanger().start(tone, out.getPath(), 0, -1, 2.0F, null, new AtomicBoolean(), new VoiceChanger.OnComposerStateListener() {
            @Override
            public void onFinish(String sourcePath, String distPath, long usedMS) {
                finished.countDown();
            }

            @Override
            public void onInterrupt(String sourcePath, String distPath) {
            }

            @Override
            public void onProgress(String sourcePath, String distPath, int percentage) {
            }
        }));
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        byte[] pcm = Files.readAllBytes(out.toPath());
        // At least three quarters of a second of 16-bit stereo, 132,300 bytes.
        assertTrue(pcm.length + " bytes", pcm.length >= 44100 * 4 * 3 / 4);
        // 300 Hz crosses zero 600 times a second; twice as high, 600 times in the half second after 0.1 s
        // (the transformer's plain overlap-add lands a 300 Hz tone near 570 Hz)
        assertEquals(600, crossings(pcm, 4410, 4410 + 22050), 60);
    }
}
