package com.vellatro.mediaeditbase.view;

import android.graphics.Canvas;

import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * Relays player canvas callbacks to the track's listener under the track's trackId.
 */
public class VideoPuzzleView$6 implements MISOMediaPlayer.OnCanvasInputTrackListener {
    public final VideoPuzzleView.CanvasInputTrack track;

    public VideoPuzzleView$6(VideoPuzzleView view, VideoPuzzleView.CanvasInputTrack track) {
        this.track = track;
    }

    @Override
    public boolean onDraw(int trackID, Canvas canvas) {
        MISOMediaPlayer.OnCanvasInputTrackListener canvasListener = track.canvasListener;
        // Returns false when no listener is set.
        if (null == canvasListener) {
            return false;
        }

        return canvasListener.onDraw(track.trackId, canvas);
    }

    @Override
    public void onInterrupt(int trackID) {
        MISOMediaPlayer.OnCanvasInputTrackListener canvasListener = track.canvasListener;
        if (null != canvasListener) {
            canvasListener.onInterrupt(track.trackId);
        }
    }

    @Override
    public void onStart(int trackID) {
        // track is final and set in the constructor, but a null passed there is still guarded
        // here.
        if (null != track && null != track.canvasListener) {
            track.canvasListener.onStart(track.trackId);
        }
    }

    @Override
    public void onStop(int trackID) {
        if (null != track && null != track.canvasListener) {
            track.canvasListener.onStop(track.trackId);
        }
    }
}
