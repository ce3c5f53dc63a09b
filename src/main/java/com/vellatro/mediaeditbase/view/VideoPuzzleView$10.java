package com.vellatro.mediaeditbase.view;

import com.vellatro.mediaeditbase.MediaComposer;

public class VideoPuzzleView$10 implements MediaComposer.OnColorsInputTrackListener {
    public final VideoPuzzleView view;
    public final VideoPuzzleView.CameraTrack track;

    public VideoPuzzleView$10(VideoPuzzleView view, VideoPuzzleView.CameraTrack track) {
        this.view = view;
        this.track = track;
    }

    @Override
    public void onStart(int trackID) {
        if (track.disabled) {
            return;
        }

        // Only a track that is not disabled raises its flags; a disabled track leaves recording
        // state untouched.
        track.processingRequested.getAndSet(true);
        track.recording.getAndSet(true);
        view.recording.getAndSet(true);
    }

    @Override
    public void onStop(int trackID) {
        // Both queues are emptied on stop so frames from this session are not handed out in the
        // next one.
        track.frameQueue.clear();
        track.freeFrameQueue.clear();

        track.recording.getAndSet(false);
        track.endOfStream.getAndSet(false);
    }

    @Override
    public void onVideoFrameOnLock(int trackID, MediaComposer.VideoFrame videoFrame) {
        if (null == videoFrame) {// 未取到数据
            return;
        }

        // 重复入队
        try {
            // Frames handed back after locking go to the free queue for reuse; put may block while
            // that queue is full.
            track.freeFrameQueue.put(videoFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MediaComposer.VideoFrame onVideoInput(int trackID) {
        // At end of stream the composer gets null instead of blocking on the frame queue.
        if (track.endOfStream.get()) {
            return null;
        }

        MediaComposer.VideoFrame frame = null;
        try {
            // take blocks until a frame arrives; if interrupted, null is returned.
            frame = track.frameQueue.take();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frame;
    }
}
