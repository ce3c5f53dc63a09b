/*
 * Tests the media player under Robolectric by giving tracks a time range with
 * setTrackTargetDuration, playing them, and recording the play-state listener's callbacks into
 * lists. Each test then polls those lists by sleeping and idling the main looper. A GLSurfaceView
 * shadow acts as the GL thread, so the canvas-track test sees real onDrawFrame calls. Shared
 * helpers build a surface track that counts consumed frames and a listener that records events and
 * ticks.
 */
package com.vellatro.mediaeditbase.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.vellatro.mediaeditbase.view.MISOVideoView;
import com.vellatro.mediaeditbase.view.VideoPuzzleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MISOMediaPlayerTest {

    /**
     * Expects a 0 to 300 range to play through: start, the track's own finish and the overall
     * finish are reported, at least one frame is consumed, and the player ends stopped.
     */
    @Test
    public void inputTrackPlaysItsTimeRangeAndFinishes() throws Exception {
        MISOMediaPlayer player = new MISOMediaPlayer(new MISOVideoRender());
        final AtomicInteger frames = new AtomicInteger();
        final ArrayList<String> events = new ArrayList<>();
        int track = addSurfaceTrack(player, frames);
        // A start of 300 after an end of 100 is expected to be refused, while 0 to 300 is
        // accepted.
        assertFalse(player.setTrackTargetDuration(track, 300, 100));
        assertTrue(player.setTrackTargetDuration(track, 0, 300));
        // The player's duration follows the accepted range, so 0 to 300 gives 300.
        assertEquals(300, player.duration);
        player.setPlayStateListener(record(events));

        assertTrue(player.start());
        // Removing a track is expected to fail while it plays; the same call succeeds at the end,
        // once play has stopped on its own.
        assertFalse(player.removeTrack(track));
        // Polls for up to 100 × 20 ms = 2 s; idling the main looper runs the callbacks posted to
        // it, which Robolectric's paused looper otherwise holds back.
        for (int i = 0; i < 100 && !(events.contains("finished") && events.contains("track finished")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The event list is the failure message, so a failing run shows which events did arrive.
        assertTrue(events.toString(), events.contains("start") && events.contains("track finished") && events.contains("finished"));
        assertTrue(frames.get() > 0);
        assertEquals(MISOMediaPlayer.EPlayState.EPlayStateStopped, player.getPlayState());
        assertTrue(player.removeTrack(track));
    }

    /**
     * Expects the first onPlaying tick to carry the range length, 300, as its total and a position
     * still below it.
     */
    @Test
    public void playingReportsThePositionThenTheLength() throws Exception {
        MISOMediaPlayer player = new MISOMediaPlayer(new MISOVideoRender());
        int track = addSurfaceTrack(player, new AtomicInteger());
        assertTrue(player.setTrackTargetDuration(track, 0, 300));
        final ArrayList<long[]> ticks = new ArrayList<>();
        player.setPlayStateListener(record(new ArrayList<>(), ticks));

        assertTrue(player.start());
        // Waits only for the first tick, for up to 2 s, and then stops the player so it does not
        // keep playing past the test.
        for (int i = 0; i < 100 && ticks.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        player.stop();
        assertFalse(ticks.isEmpty());
        assertEquals(300, ticks.get(0)[1]);
        assertTrue(ticks.get(0)[0] < 300);
    }

    /**
     * The GL thread's part, which Robolectric leaves out: it answers requestRender with the
     * renderer's onDrawFrame, and requests made while it draws give one more draw.
     */
    @Implements(GLSurfaceView.class)
    public static class GLThread extends ShadowGLSurfaceView {
        /**
         * The GLSurfaceView this shadow belongs to, injected by Robolectric.
         */
        @RealObject
        private GLSurfaceView view;
        /**
         * At most one draw runs and one waits: there is a single worker and a one-slot queue, so
         * DiscardPolicy drops any request made while both are taken, and the idle worker ends
         * after 1 s.
         */
        private final ThreadPoolExecutor thread = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(1), new ThreadPoolExecutor.DiscardPolicy());

        @Implementation
        protected void requestRender() {
            // The shadow holds no renderer, so it is read from GLSurfaceView's private mRenderer
            // field; onDrawFrame gets null for its GL10 argument.
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
            thread.execute(() -> renderer.onDrawFrame(null));
        }
    }

    @Test
    @Config(shadows = GLThread.class)
    public void canvasTrackIsDrawnWhileItPlays() throws Exception {
        MISOVideoView view = new MISOVideoView(RuntimeEnvironment.getApplication());
        // No GL surface is created here, so the render is given its 64x48 size directly, the same
        // size as the canvas track.
        view.videoRender.onSurfaceChanged(null, 64, 48);
        final AtomicInteger draws = new AtomicInteger();
        final ArrayList<String> events = new ArrayList<>();
        int track = view.addCanvasInputTrack(64, 48, new MISOMediaPlayer.OnCanvasInputTrackListener() {
            @Override
            public boolean onDraw(int trackID, Canvas canvas) {
                draws.incrementAndGet();
                return true;
            }

            @Override
            public void onInterrupt(int trackID) {
            }

            @Override
            public void onStart(int trackID) {
            }

            @Override
            public void onStop(int trackID) {
            }
        });
        // each draw waits 2 s at the render's expiry gate: the start's render is drawn at 2 s, the
        // one a later frame asks for at 4 s
        assertTrue(view.setTrackTargetDuration(track, 0, 5000));
        view.setPlayStateListener(record(events));
        assertTrue(view.play());
        // Up to 400 × 20 ms = 8 s, enough for the 5000 ms range to finish.
        for (int i = 0; i < 400 && !events.contains("finished"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains("finished"));
        // Exactly two draws, as traced above: the start's and the one a later frame asks for; the
        // shadow's one-slot queue drops any other requests.
        assertEquals(2, draws.get());
    }

    /**
     * Expects a pause right after play to report paused and to leave the view resumable; the idle
     * delivers the paused callback before it is checked.
     */
    @Test
    public void puzzleViewPauseIsResumable() {
        VideoPuzzleView view = new VideoPuzzleView(RuntimeEnvironment.getApplication());
        ArrayList<String> events = new ArrayList<>();
        view.setPlayStateListener(record(events));
        assertTrue(view.play());
        view.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("paused"));
        assertTrue(view.canResume());
        view.release();
    }

    /** Adds a 64x48 surface track that gives an empty frame whenever asked and counts the frames consumed. */
    private static int addSurfaceTrack(MISOMediaPlayer player, final AtomicInteger consumed) {
        // The listener hands out a new empty frame on every request, so it never runs out;
        // onFrameConsumed counts how many frames the player took.
        return player.addSurfaceInputTrack(0, 0, 0, 64, 48, 0, false, new MISOMediaPlayer.OnSurfaceInputTrackListener() {
            @Override
            public MISOMediaPlayer.VideoFrame onFrameAvailable(int trackID) {
                return new MISOMediaPlayer.VideoFrame();
            }

            @Override
            public void onFrameConsumed(int trackID) {
                consumed.incrementAndGet();
            }

            @Override
            public void onInterrupt(int trackID) {
            }

            @Override
            public void onStart(int trackID) {
            }

            @Override
            public void onStop(int trackID) {
            }
        });
    }

    private static MISOMediaPlayer.OnPlayStateListener record(final ArrayList<String> events) {
        // Ticks go to a list that is thrown away, for tests that check only events.
        return record(events, new ArrayList<>());
    }

    /** Records the play events by name, and each playing tick as its position and length. */
    private static MISOMediaPlayer.OnPlayStateListener record(final ArrayList<String> events, final ArrayList<long[]> ticks) {
        return new MISOMediaPlayer.OnPlayStateListener() {
            @Override
            public void onPlayStart() {
                events.add("start");
            }

            @Override
            public void onPlayPaused() {
                events.add("paused");
            }

            @Override
            public void onPlayResumed() {
            }

            @Override
            public void onPlayFinished() {
                events.add("finished");
            }

            @Override
            public void onPlayFinished(int trackId) {
                events.add("track finished");
            }

            @Override
            public void onPlaying(long currentMS, long totalMS) {
                ticks.add(new long[]{currentMS, totalMS});
            }

            @Override
            public void onInterrupt(Exception e) {
                events.add("interrupt");
            }
        };
    }
}
