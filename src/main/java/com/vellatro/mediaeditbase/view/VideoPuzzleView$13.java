package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.MediaComposer;
import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * Converts player surface frames into composer frames for the same track.
 */
public class VideoPuzzleView$13 implements MediaComposer.OnSurfaceInputTrackListener {
    public final VideoPuzzleView.SurfaceInputTrack track;

    public VideoPuzzleView$13(VideoPuzzleView view, VideoPuzzleView.SurfaceInputTrack track) {
        this.track = track;
    }

    @Override
    public MediaComposer.VideoFrame onFrameAvailable(int trackID) {
        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
        if (null == surfaceListener) {
            return null;
        }

        MISOMediaPlayer.VideoFrame frame = surfaceListener.onFrameAvailable(track.trackId);
        if (null == frame) {
            return null;
        }

        // A single composer frame is reused; only its timestamp is updated from the player frame.
        if (null == track.composerFrame) {
            track.composerFrame = new MediaComposer.VideoFrame();
        }
        MediaComposer.VideoFrame composerFrame = track.composerFrame;
        composerFrame.presentationTimeUS = frame.presentationTimeUS;

        return composerFrame;
    }

    @Override
    public void onStart(int trackID) {

    }

    @Override
    public void onStop(int trackID) {

    }
}
