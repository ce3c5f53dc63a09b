/*
 * Runs AEAudioBaseVideoComposer under Robolectric, with shadowed encoders and codecs and with
 * template and media files built by the album test's helpers. Each test configures the composer
 * with an audio file, a lottie template, its image and optional video assets, an output path and
 * low quality, then starts it. composedPath polls the listener while idling the main looper,
 * because the composer reports from work that needs the looper to advance. The sound test relies
 * on pass-through AAC codecs, so the output bytes can be compared with the input PCM exactly. A
 * truncated template must end in onInterrupt.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SurfaceEncoder replaces the encoder shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = MediaComposerTest.SurfaceEncoder.class)
public class AEAudioBaseVideoComposerTest {

    /**
     * Starts the compose and idles the main looper every 50 ms until it ends or the tries run out:
     * the output path it finished with, "interrupted", or null.
     */
    private static String composedPath(AEAudioBaseVideoComposer composer, int tries) throws InterruptedException {
        // A one-slot array lets the anonymous listener hand its result back to the polling loop.
        String[] finished = new String[1];
        assertTrue(composer.start(new AEAudioBaseVideoComposer.OnVideoComposeStateListener() {
            @Override
            public void onProgress(String sourcePath, String outputPath, int progress) {
            }

            @Override
            public void onFinish(String sourcePath, String outputPath, long duration) {
                finished[0] = outputPath;
            }

            @Override
            public void onInterrupt(String sourcePath, String outputPath, Exception e) {
                finished[0] = "interrupted";
            }
        }));
        // The loop stops early once a callback fills the slot, so tries × 50 ms is only the upper
        // bound on the wait.
        for (int i = 0; i < tries && finished[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return finished[0];
    }

    @Test
    public void templateVideoOverAnAudioFileKeepsItsSound() throws Exception {
        MediaComposerTest.addEncoder();
        // The pass-through codec copies each input buffer to its output, so decoding and encoding
        // leave the PCM unchanged.
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        // two seconds of sound under a one-second template
        short[] samples = MediaComposerTest.sine(88200, 440);
        // The samples are written as an audio file at 44100 Hz, and the composer reads it as its
        // sound track.
        String audio = MediaComposerTest.audioFile("song.m4a", 44100, samples);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ae.mp4");
        AEAudioBaseVideoComposer composer = new AEAudioBaseVideoComposer(RuntimeEnvironment.getApplication());
        composer.configure(audio, AETimeBaseAlbumComposerTest.template(), Collections.singletonMap("pic.png", AETimeBaseAlbumComposerTest.image()),
                null, out.getPath(), null, AEAudioBaseVideoComposer.EVideoComposeQualityType.EQualityLow);
        // 400 tries at 50 ms allow about 20 seconds for the compose.
        assertEquals(out.getPath(), composedPath(composer, 400));
        // the test codecs pass the PCM through: the template's second of the sound, in whole
        // 4096-byte frames, and no video samples (the host's encoder gets no surface frames)
        byte[] muxed = Files.readAllBytes(out.toPath());
        // The muxed file holds only sound frames, 44 of 4096 bytes, that is 180224 bytes.
        assertEquals(44 * 4096, muxed.length);
        // copyOf cuts or zero-pads the input PCM to the muxed length, so the file must equal the
        // start of the sound byte for byte.
        assertArrayEquals(Arrays.copyOf(MediaComposerTest.pcm(samples), muxed.length), muxed);
    }

    @Test
    public void aVideoShorterThanTheTemplateComposes() throws Exception {
        MediaComposerTest.addEncoder();
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        String audio = MediaComposerTest.audioFile("clip-song.m4a", 44100, MediaComposerTest.sine(44100, 440));
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ae-clip.mp4");
        AEAudioBaseVideoComposer composer = new AEAudioBaseVideoComposer(RuntimeEnvironment.getApplication());
        // The video template declares a clip asset, and the one-frame clip is far shorter than the
        // one-second template.
        composer.configure(audio, AETimeBaseAlbumComposerTest.videoTemplate(), Collections.singletonMap("pic.png", AETimeBaseAlbumComposerTest.image()),
                Collections.singletonMap("clip.mp4", AETimeBaseAlbumComposerTest.oneFrameVideo()), out.getPath(), null, AEAudioBaseVideoComposer.EVideoComposeQualityType.EQualityLow);
        // 200 tries allow about 10 seconds.
        assertEquals(out.getPath(), composedPath(composer, 200));
    }

    @Test
    public void aCutOffTemplateIsReportedAsInterrupted() throws Exception {
        File json = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.json");
        // The JSON stops mid-object, so the template cannot be parsed.
        Files.write(json.toPath(), "{\"w\":64,\"h\":48,\"ip\":0,".getBytes());
        String audio = MediaComposerTest.audioFile("cut-song.m4a", 44100, MediaComposerTest.sine(44100, 440));
        AEAudioBaseVideoComposer composer = new AEAudioBaseVideoComposer(RuntimeEnvironment.getApplication());
        composer.configure(audio, json.getPath(), Collections.singletonMap("pic.png", AETimeBaseAlbumComposerTest.image()), null,
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.mp4").getPath(), null, AEAudioBaseVideoComposer.EVideoComposeQualityType.EQualityLow);
        // The latch is awaited without idling the main looper, so this test passes only if
        // onInterrupt arrives without the main looper running.
        CountDownLatch interrupted = new CountDownLatch(1);
        assertTrue(composer.start(new AEAudioBaseVideoComposer.OnVideoComposeStateListener() {
            @Override
            public void onProgress(String sourcePath, String outputPath, int progress) {
            }

            @Override
            public void onFinish(String sourcePath, String outputPath, long duration) {
            }

            @Override
            public void onInterrupt(String sourcePath, String outputPath, Exception e) {
                interrupted.countDown();
            }
        }));
        assertTrue(interrupted.await(10, TimeUnit.SECONDS));
    }
}
