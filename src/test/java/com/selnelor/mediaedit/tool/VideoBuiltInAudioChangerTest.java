/*
 * Checks VideoBuiltInAudioChanger as it mixes a music file into a video's own sound. The codecs
 * pass PCM through, so the muxed bytes can be compared with sums computed in the test. The mix
 * helper builds a file whose sound is the tone, adds a 3 s AVC track with no samples to the same
 * path, runs start with both volumes at 1.0 and waits for onFinish. Each test then checks two
 * things: the output length equals the sound cut to whole 4096-byte frames, and the music is
 * summed in exactly where its arguments place it.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoBuiltInAudioChangerTest {

    /**
     * Mixes the music, trimmed and placed as asked, into a 3 s video whose sound is the tone, into
     * a file in the cache folder; waits for its end and returns the muxed bytes.
     */
    private static byte[] mix(short[] tone, String videoName, short[] music, String musicName, String outName,
                              long trimStartUs, long trimEndUs, long seekUs, long targetEndUs) throws Exception {
        String video = MediaComposerTest.audioFile(videoName, 44100, tone);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48);
        format.setLong(MediaFormat.KEY_DURATION, 3_000_000);
        // The empty sample data gives the file a video format and a 3 s duration, but no video
        // frames.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), format, new byte[0]);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), outName);
        CountDownLatch finished = new CountDownLatch(1);
        assertTrue(new VideoBuiltInAudioChanger().start(video, MediaComposerTest.audioFile(musicName, 44100, music), out.getPath(),
                1.0F, 1.0F, trimStartUs, trimEndUs, seekUs, targetEndUs, new AtomicBoolean(), new VideoBuiltInAudioChanger.OnComposerStateListener() {
                    @Override
                    public void onProgress(String srcPath, String outPutPath, int percent) {
                    }

                    @Override
                    public void onFinish(String srcPath, String outPutPath, long time) {
                        finished.countDown();
                    }

                    @Override
                    public void onInterrupt(String srcPath, String outPutPath) {
                    }
                }));
        // onInterrupt leaves the latch alone, so an interrupted mix fails here once 20 s pass.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        return Files.readAllBytes(out.toPath());
    }

    @Test
    public void mixKeepsTheWholeSoundAndMusic() throws Exception {
        // the test codecs pass the PCM through, so the muxed samples are the mixed PCM
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        short[] tone = MediaComposerTest.sine(3 * 44100, 440);
        short[] music = MediaComposerTest.sine(44100, 2000);
        // With trimStartUs 0, seekUs 1 s and targetEndUs 2 s, the assertions below expect the
        // music in the first second of the sound.
        byte[] mixed = mix(tone, "tone.mp4", music, "music.m4a", "mixed.mp4", 0, -1, 1_000_000, 2_000_000);
        // whole 4096-byte frames of the sound, the music's whole frames summed into the first second
        byte[] sound = MediaComposerTest.pcm(tone);
        // For example, 3 * 44100 shorts are 264600 bytes; 264600 / 4096 gives 64 whole frames, or
        // 262144 bytes.
        assertEquals(sound.length / 4096 * 4096, mixed.length);
        short[] sum = Arrays.copyOf(tone, music.length);
        for (int i = 0; i < sum.length; i++) {
            // The compound assignment narrows each sum back to a 16-bit short.
            sum[i] += music[i];
        }
        // 44100 shorts are 88200 bytes, which is 21 whole frames or 86016 bytes. The music's
        // partial last frame is not mixed in: the next assertion finds the plain sound just past
        // it.
        int musicBytes = music.length * 2 / 4096 * 4096;
        assertArrayEquals(Arrays.copyOf(MediaComposerTest.pcm(sum), musicBytes), Arrays.copyOf(mixed, musicBytes));
        assertArrayEquals(Arrays.copyOfRange(sound, musicBytes, mixed.length), Arrays.copyOfRange(mixed, musicBytes, mixed.length));
    }

    @Test
    public void musicFromATrimStartIsMixedIn() throws Exception {
        MediaComposerTest.addAacCodecs((in, out) -> out.put(in));
        short[] tone = MediaComposerTest.sine(3 * 44100, 440);
        short[] music = MediaComposerTest.sine(44100, 2000);
        // This call passes trimStartUs 1 s, seekUs 0 and no target end.
        byte[] mixed = mix(tone, "tone-trim.mp4", music, "music-trim.m4a", "mixed-trim.mp4", 1_000_000, -1, 0, -1);
        byte[] sound = MediaComposerTest.pcm(tone);
        assertEquals(sound.length / 4096 * 4096, mixed.length);
        // the music's whole frames are summed in from the first 4096-byte frame at or past 1 s
        // (44 frames of 23219 us)
        int start = 44 * 4096;
        // start / 2 turns the byte offset into a short index, 90112.
        short[] sum = Arrays.copyOfRange(tone, start / 2, start / 2 + music.length);
        for (int i = 0; i < sum.length; i++) {
            sum[i] += music[i];
        }
        int musicBytes = music.length * 2 / 4096 * 4096;
        // Before the start frame the output is the untouched sound.
        assertArrayEquals(Arrays.copyOf(sound, start), Arrays.copyOf(mixed, start));
        assertArrayEquals(Arrays.copyOf(MediaComposerTest.pcm(sum), musicBytes), Arrays.copyOfRange(mixed, start, start + musicBytes));
        assertArrayEquals(Arrays.copyOfRange(sound, start + musicBytes, mixed.length), Arrays.copyOfRange(mixed, start + musicBytes, mixed.length));
    }
}
