/*
 * Plays a generated MP4 through a VideoView whose renderer surface is created by hand. Decoding
 * uses a pass-through test codec registered with ShadowMediaCodec. Output callbacks count frames
 * and stops on the decode thread. Play-state callbacks, which reach the main looper, are recorded
 * as strings. The test then points the same view at a file that does not exist and expects start
 * to fail with no event at all.
 */
package com.vellatro.mediaeditbase.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellatro.mediaeditbase.MediaComposerTest;

import com.vellatro.mediaeditbase.view.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPlayerTest {

    @Test
    public void videoViewPlaysAFileToItsEndAndRefusesAMissingOne() throws Exception {
        // The cache directory holds the missing file's path, which is never created.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // input buffers of 100 bytes cut the track's 300 bytes into three frames
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(100, 100, (in, out) -> out.put(in)));
        String video = MediaComposerTest.videoFile("clip.mp4", 100_000, new byte[300]);

        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        // the GL thread's part: the renderer's surface, which the view hands to its player
        view.renderer.onSurfaceCreated(null, null);
        // Written from callbacks and read on the test thread, so the list is synchronized and the
        // counters are atomic.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger frames = new AtomicInteger();
        AtomicInteger stops = new AtomicInteger();
        view.addVideoOutputStateListener(new MediaPlayer.OnVideoOutputStateListener() {
            @Override
            public void onOutput(String source) {
                frames.incrementAndGet();
            }

            @Override
            public void onOutputStop(String source) {
                stops.incrementAndGet();
            }
        });
        view.setPlayStateListener(new MediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart(String source) {
                events.add("start " + new File(source).getName());
            }

            @Override
            public void onPlaying(String source, long duration, long playingTime) {
            }

            @Override
            public void onPlayPaused(String source) {
                events.add("paused");
            }

            @Override
            public void onPlayResumed(String source) {
            }

            @Override
            public void onPlayFinished(String source) {
                events.add("finished " + new File(source).getName());
            }

            @Override
            public void onInterrupt(String source, Exception exception) {
                events.add("interrupt " + exception);
            }
        });
        view.setDataSource(video);
        // start returns true once playback of the data source has been set going.
        assertTrue(view.start());
        // the decode thread tells the output listeners it stopped after it posts the finish
        for (int i = 0; i < 250 && !(events.contains("finished clip.mp4") && stops.get() > 0); i++) {
            Thread.sleep(20);
            // Delivers the play-state events posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The exact list also proves that no pause or interrupt was reported.
        assertEquals(List.of("start clip.mp4", "finished clip.mp4"), events);
        // The 300 bytes split into 100-byte input buffers give 3 frames.
        assertEquals(3, frames.get());
        assertEquals(1, stops.get());
        // A finished player returns to EIdle, which is the state setDataSource is then called
        // from.
        assertEquals(MediaPlayer.EPlayState.EIdle, view.getPlayState());

        events.clear();
        view.setDataSource(new File(dir, "missing.mp4").getPath());
        // A file that does not exist makes start return false.
        assertFalse(view.start());
        shadowOf(Looper.getMainLooper()).idle();
        // A refused start reports nothing, not even onInterrupt, after the looper is idled.
        assertEquals(List.of(), events);
    }
}
