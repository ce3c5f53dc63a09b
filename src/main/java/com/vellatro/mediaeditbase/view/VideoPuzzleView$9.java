package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * A surface listener that provides no frames and ignores every event.
 */
public class VideoPuzzleView$9 implements MISOMediaPlayer.OnSurfaceInputTrackListener {
    public VideoPuzzleView$9(VideoPuzzleView view) {
    }

    @Override
    public MISOMediaPlayer.VideoFrame onFrameAvailable(int trackID) {
        // Always null, so no surface frame is ever supplied.
        return null;
    }

    @Override
    public void onFrameConsumed(int trackID) {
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
}
