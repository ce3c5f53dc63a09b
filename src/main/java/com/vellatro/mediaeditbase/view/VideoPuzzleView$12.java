package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.MediaComposer;
import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

/**
 * Converts player audio frames into composer audio frames for the same track.
 */
public class VideoPuzzleView$12 implements MediaComposer.OnAudioInputTrackListener {
    public final VideoPuzzleView.AudioInputTrack track;

    public VideoPuzzleView$12(VideoPuzzleView view, VideoPuzzleView.AudioInputTrack track) {
        this.track = track;
    }

    @Override
    public MediaComposer.AudioFrame onAudioInput(int trackID) {
        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
        if (null == audioListener) {
            return null;
        }

        MISOMediaPlayer.AudioFrame audioFrame =
                audioListener.onAudioInput(track.trackId);
        // Null, missing or empty audio gives no frame to the composer.
        if (null == audioFrame
                || null == audioFrame.audioBytes
                || 0 >= audioFrame.audioBytes.length) {
            return null;
        }

        if (null == track.composerAudioFrame) {
            track.composerAudioFrame = new MediaComposer.AudioFrame();
        }
        // The buffer is replaced only when the incoming length differs, so equal-size frames reuse
        // one array.
        if (null == track.composerAudioFrame.audioBytes
                || track.composerAudioFrame.audioBytes.length != audioFrame.audioBytes.length) {
            track.composerAudioFrame.audioBytes =
                    new byte[audioFrame.audioBytes.length];
        }

        // Bytes are copied, so the composer's frame does not share the player frame's array.
        System.arraycopy(audioFrame.audioBytes, 0,
                track.composerAudioFrame.audioBytes, 0, audioFrame.audioBytes.length);

        return track.composerAudioFrame;
    }

    @Override
    public void onStart(int trackID) {

    }

    @Override
    public void onStop(int trackID) {

    }
}
