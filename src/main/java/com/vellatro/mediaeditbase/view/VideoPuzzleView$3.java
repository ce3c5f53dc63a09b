package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * Relays player audio callbacks to the track's own listener under the track's trackId.
 */
public class VideoPuzzleView$3 implements MISOMediaPlayer.OnAudioInputTrackListener {
    public final VideoPuzzleView.AudioInputTrack track;

    public VideoPuzzleView$3(VideoPuzzleView view, VideoPuzzleView.AudioInputTrack track) {
        this.track = track;
    }

    @Override
    public MISOMediaPlayer.AudioFrame onAudioInput(int trackID) {
        // Reading the listener once into a local means a change during the call does not cause a
        // null dereference.
        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
        if (null == audioListener) {
            return null;
        }

        MISOMediaPlayer.AudioFrame audioFrame =
                audioListener.onAudioInput(track.trackId);

        if (null == audioFrame) {
            return null;
        }

        // The frame object is reused; bytes are shared, not copied, and only bytes and timestamp
        // are taken.
        if (null == track.audioFrame) {
            track.audioFrame = new MISOMediaPlayer.AudioFrame();
        }

        MISOMediaPlayer.AudioFrame result = track.audioFrame;
        result.audioBytes = audioFrame.audioBytes;
        result.presentationTimeUS = audioFrame.presentationTimeUS;

        return result;
    }

    @Override
    public void onInterrupt(int trackID) {
        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
        if (null != audioListener) {
            audioListener.onInterrupt(track.trackId);
        }
    }

    @Override
    public void onStart(int trackID) {
        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
        if (null != audioListener) {
            audioListener.onStart(track.trackId);
        }
    }

    @Override
    public void onStop(int trackID) {
        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
        if (null != audioListener) {
            audioListener.onStop(track.trackId);
        }
    }
}
