package com.vellatro.mediaeditbase.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellatro.mediaeditbase.view.VideoPuzzleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MISOMediaPlayerTest {

    @Test
    public void inputTrackPlaysItsTimeRangeAndFinishes() throws Exception {
        MISOMediaPlayer player = new MISOMediaPlayer(new MISOVideoRender());
        final AtomicInteger frames = new AtomicInteger();
        final ArrayList<String> events = new ArrayList<>();
        int track = player.addSurfaceInputTrack(0, 0, 0, 64, 48, 0, false, new MISOMediaPlayer.OnSurfaceInputTrackListener() {
            @Override
            public MISOMediaPlayer.VideoFrame onFrameAvailable(int trackID) {
                return new MISOMediaPlayer.VideoFrame();
            }

            @Override
            public void onFrameConsumed(int trackID) {
                frames.incrementAndGet();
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
        assertFalse(player.setTrackTargetDuration(track, 300, 100));
        assertTrue(player.setTrackTargetDuration(track, 0, 300));
        assertEquals(300, player.duration);
        player.setPlayStateListener(record(events));

        assertTrue(player.start());
        assertFalse(player.removeTrack(track));
        for (int i = 0; i < 100 && !(events.contains("finished") && events.contains("track finished")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains("start") && events.contains("track finished") && events.contains("finished"));
        assertTrue(frames.get() > 0);
        assertEquals(MISOMediaPlayer.EPlayState.EPlayStateStopped, player.getPlayState());
        assertTrue(player.removeTrack(track));
    }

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

    private static MISOMediaPlayer.OnPlayStateListener record(final ArrayList<String> events) {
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
            }

            @Override
            public void onInterrupt(Exception e) {
                events.add("interrupt");
            }
        };
    }
}
