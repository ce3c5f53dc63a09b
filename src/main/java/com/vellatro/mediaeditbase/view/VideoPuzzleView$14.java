package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.MediaComposer;
import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * Converts player colour frames into composer frames for the same track.
 */
public class VideoPuzzleView$14 implements MediaComposer.OnColorsInputTrackListener {
    public final VideoPuzzleView.ColorsInputTrack track;

    public VideoPuzzleView$14(VideoPuzzleView view, VideoPuzzleView.ColorsInputTrack track) {
        this.track = track;
    }

    @Override
    public void onStart(int trackID) {

    }

    @Override
    public void onStop(int trackID) {

    }

    @Override
    public void onVideoFrameOnLock(int trackID, MediaComposer.VideoFrame videoFrame) {
        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
        if (null != colorsListener) {
            // The listener receives the last player frame stored by onVideoInput, not the composer
            // frame passed in.
            colorsListener.onVideoFrameOnLock(track.trackId, track.placeholderFrame);
        }
    }

    @Override
    public MediaComposer.VideoFrame onVideoInput(int trackID) {
        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
        if (null == colorsListener) {
            return null;
        }

        MISOMediaPlayer.VideoFrame frame = colorsListener.onVideoInput(track.trackId);
        if (null == frame) {
            return null;
        }

        // The player frame is kept even when its bytes are empty so onVideoFrameOnLock can still
        // return it.
        track.placeholderFrame = frame;

        if (null == frame.yuvBytes
                || 0 >= frame.yuvBytes.length) {
            return null;
        }

        if (null == track.composerFrame) {
            track.composerFrame = new MediaComposer.VideoFrame();
        }
        MediaComposer.VideoFrame composerFrame = track.composerFrame;
        // The YUV array is shared, not copied; a later change to it also changes the composer
        // frame.
        composerFrame.yuvBytes = frame.yuvBytes;

        return composerFrame;
    }
}
