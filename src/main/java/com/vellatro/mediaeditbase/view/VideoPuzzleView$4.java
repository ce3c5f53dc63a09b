package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * Relays player surface callbacks to the track's listener under the track's trackId.
 */
public class VideoPuzzleView$4 implements MISOMediaPlayer.OnSurfaceInputTrackListener {
    public final VideoPuzzleView.SurfaceInputTrack track;

    public VideoPuzzleView$4(VideoPuzzleView view, VideoPuzzleView.SurfaceInputTrack track) {
        this.track = track;
    }

    @Override
    public MISOMediaPlayer.VideoFrame onFrameAvailable(int trackID) {
        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
        if (null == surfaceListener) {
            return null;
        }

        MISOMediaPlayer.VideoFrame frame = surfaceListener.onFrameAvailable(track.trackId);
        if (null == frame) {
            return null;
        }

        // One frame is reused per track and only the timestamp is copied, so callers must not hold
        // it across calls.
        if (null == track.lastFrame) {
            track.lastFrame = new MISOMediaPlayer.VideoFrame();
        }
        MISOMediaPlayer.VideoFrame lastFrame = track.lastFrame;
        lastFrame.presentationTimeUS = frame.presentationTimeUS;

        return lastFrame;
    }

    @Override
    public void onFrameConsumed(int trackID) {
        // Each callback reads the listener again and does nothing when it is null.
        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
        if (null != surfaceListener) {
            surfaceListener.onFrameConsumed(track.trackId);
        }
    }

    @Override
    public void onInterrupt(int trackID) {
        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
        if (null != surfaceListener) {
            surfaceListener.onInterrupt(track.trackId);
        }
    }

    @Override
    public void onStart(int trackID) {
        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
        if (null != surfaceListener) {
            surfaceListener.onStart(track.trackId);
        }
    }

    @Override
    public void onStop(int trackID) {
        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
        if (null != surfaceListener) {
            surfaceListener.onStop(track.trackId);
        }
    }
}
