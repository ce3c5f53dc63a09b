package com.vellatro.mediaeditbase.view;

import android.graphics.Canvas;

import com.vellatro.mediaeditbase.MediaComposer;
import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * Passes composer canvas draws to the track's player listener.
 */
public class VideoPuzzleView$15 implements MediaComposer.OnCanvasInputTrackListener {
    public final VideoPuzzleView.CanvasInputTrack track;

    public VideoPuzzleView$15(VideoPuzzleView view, VideoPuzzleView.CanvasInputTrack track) {
        this.track = track;
    }

    @Override
    public boolean onDraw(int trackID, Canvas canvas) {
        MISOMediaPlayer.OnCanvasInputTrackListener canvasListener = track.canvasListener;
        // With no listener nothing is drawn and false is returned.
        return null == canvasListener
                ? false : canvasListener.onDraw(track.trackId, canvas);
    }

    @Override
    public void onStart(int trackID) {

    }

    @Override
    public void onStop(int trackID) {

    }
}
