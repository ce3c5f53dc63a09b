package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * Relays player colour callbacks to the track's listener under the track's trackId.
 */
public class VideoPuzzleView$5 implements MISOMediaPlayer.OnColorsInputTrackListener {
    public final VideoPuzzleView.ColorsInputTrack track;

    public VideoPuzzleView$5(VideoPuzzleView view, VideoPuzzleView.ColorsInputTrack track) {
        this.track = track;
    }

    @Override
    public void onInterrupt(int trackID) {
        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
        if (null != colorsListener) {
            colorsListener.onInterrupt(track.trackId);
        }
    }

    @Override
    public void onStart(int trackID) {
        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
        if (null != colorsListener) {
            colorsListener.onStart(track.trackId);
        }
    }

    @Override
    public void onStop(int trackID) {
        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
        if (null != colorsListener) {
            colorsListener.onStop(track.trackId);
        }
    }

    @Override
    public void onVideoFrameOnLock(int trackID, MISOMediaPlayer.VideoFrame videoFrame) {
        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
        if (null != colorsListener) {
            // The frame given by the player is passed on unchanged.
            colorsListener.onVideoFrameOnLock(track.trackId, videoFrame);
        }
    }

    @Override
    public MISOMediaPlayer.VideoFrame onVideoInput(int trackID) {
        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
        if (null == colorsListener) {
            return null;
        }

        MISOMediaPlayer.VideoFrame frame = colorsListener.onVideoInput(track.trackId);
        if (null == frame) {
            return null;
        }

        // The track's frame object is reused; the YUV array is shared with the listener's frame,
        // not copied.
        if (null == track.frame) {
            track.frame = new MISOMediaPlayer.VideoFrame();
        }
        MISOMediaPlayer.VideoFrame result = track.frame;
        result.yuvBytes = frame.yuvBytes;
        result.presentationTimeUS = frame.presentationTimeUS;

        return result;
    }
}
