package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.MediaComposer;

public class VideoPuzzleView$11 implements MediaComposer.OnAudioInputTrackListener {
    public final VideoPuzzleView view;
    public final VideoPuzzleView.MicTrack track;

    public VideoPuzzleView$11(VideoPuzzleView view, VideoPuzzleView.MicTrack track) {
        this.view = view;
        this.track = track;
    }

    @Override
    public MediaComposer.AudioFrame onAudioInput(int trackID) {
        // A stop request ends input at once with null.
        if (track.stopRequested.get()) {
            return null;
        }

        if (null == track.audioFrame) {
            // One frame object and one 4096-byte buffer are made lazily and reused on every call.
            track.audioFrame = new MediaComposer.AudioFrame();
        }
        MediaComposer.AudioFrame audioFrame = track.audioFrame;
        if (null == audioFrame.audioBytes) {
            audioFrame.audioBytes =
                    new byte[4096];
        }

        int size = 0;
        // Reads until the buffer holds 4096 bytes or stop is requested, e.g. reads of 1024 and
        // 3072 fill it in two passes.
        while (!track.stopRequested.get()
                && size < 4096) {
            int count = view.micTrack.audioRecord.read(track.audioFrame.audioBytes, size, 4096 - size);
            if (count > 0) {
                size += count;
            } else {// 无有效数据
                try {
                    // A read of zero or an error code waits 100 ms before trying again.
                    Thread.currentThread().sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Null if stop came before any byte was read; a partial fill is still returned.
        if (size <= 0) {
            return null;
        }

        MediaComposer.AudioFrame result = track.audioFrame;
        result.length = size;
        return result;
    }

    @Override
    public void onStart(int trackID) {
        track.audioRecord.startRecording();
        track.recording.getAndSet(true);
        view.recording.getAndSet(true);
    }

    @Override
    public void onStop(int trackID) {
        track.recording.getAndSet(false);
        track.stopRequested.getAndSet(false);
    }
}
