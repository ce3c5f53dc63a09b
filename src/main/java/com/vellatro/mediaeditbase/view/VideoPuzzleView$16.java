package com.vellatro.mediaeditbase.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellatro.mediaeditbase.MediaComposer;

/**
 * Passes composer state events to the view's listener on the main thread.
 */
public class VideoPuzzleView$16 implements MediaComposer.OnComposerStateListener {
    public final VideoPuzzleView view;
    public final VideoPuzzleView.OnComposerStateListener listener;

    public VideoPuzzleView$16(VideoPuzzleView view, VideoPuzzleView.OnComposerStateListener listener) {
        this.view = view;
        this.listener = listener;
    }

    // 所有回调均转到主线程通知
    @Override
    public void onFinish(final String path, final long timeUS) {
        // The view's recording flag is cleared before the null-listener check, so it drops even
        // with no listener.
        view.recording.getAndSet(false);
        if (null == listener) {
            return;
        }

        // A new main-looper Handler posts message 9360; handleMessage reads the listener again and
        // calls it only for that code.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message != null) {
                    VideoPuzzleView.OnComposerStateListener stateListener = VideoPuzzleView$16.this.listener;
                    if (stateListener != null && message.what == 9360) {
                        stateListener.onFinish(path, timeUS);
                    }
                }
            }
        }.sendEmptyMessage(9360);
    }

    @Override
    public void onInterrupt(final String path) {
        // As in onFinish, recording is cleared even when no one listens.
        view.recording.getAndSet(false);
        if (null == listener) {
            return;
        }

        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message != null) {
                    VideoPuzzleView.OnComposerStateListener stateListener = VideoPuzzleView$16.this.listener;
                    if (stateListener != null && message.what == 9360) {
                        stateListener.onInterrupt(path);
                    }
                }
            }
        }.sendEmptyMessage(9360);
    }

    @Override
    public void onProgress(final String path, final long timeUS, final int progress) {
        // Progress leaves the recording flag unchanged.
        if (null == listener) {
            return;
        }

        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message != null) {
                    VideoPuzzleView.OnComposerStateListener stateListener = VideoPuzzleView$16.this.listener;
                    if (stateListener != null && message.what == 9360) {
                        stateListener.onProgress(path, timeUS, progress);
                    }
                }
            }
        }.sendEmptyMessage(9360);
    }

    @Override
    public void onStart(int trackID) {
        // The composer track number is mapped to a view track; events for unknown tracks are
        // dropped.
        final VideoPuzzleView.MediaTrack track = findTrack(trackID);
        if (null != listener && null != track) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message != null) {
                        VideoPuzzleView.OnComposerStateListener stateListener = VideoPuzzleView$16.this.listener;
                        if (stateListener != null && message.what == 9360) {
                            // The listener is given the view's trackId, not the composer trackID.
                            stateListener.onStart(track.trackId);
                        }
                    }
                }
            }.sendEmptyMessage(9360);
        }
    }

    @Override
    public void onStart(final String path) {
        if (null == listener) {
            return;
        }

        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message != null) {
                    VideoPuzzleView.OnComposerStateListener stateListener = VideoPuzzleView$16.this.listener;
                    if (stateListener != null && message.what == 9360) {
                        stateListener.onStart(path);
                    }
                }
            }
        }.sendEmptyMessage(9360);
    }

    @Override
    public void onStop(int trackID) {
        // Same mapping as onStart; unmatched track numbers send nothing.
        final VideoPuzzleView.MediaTrack track = findTrack(trackID);
        if (null != listener && null != track) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message != null) {
                        VideoPuzzleView.OnComposerStateListener stateListener = VideoPuzzleView$16.this.listener;
                        if (stateListener != null && message.what == 9360) {
                            stateListener.onStop(track.trackId);
                        }
                    }
                }
            }.sendEmptyMessage(9360);
        }
    }

    // 按合成器轨道号查找轨道
    private VideoPuzzleView.MediaTrack findTrack(int trackID) {
        // Holding the read lock keeps the track list stable during the scan; finally always
        // releases it.
        view.tracksLock.readLock().lock();
        VideoPuzzleView.MediaTrack track = null;
        try {
            for (VideoPuzzleView.MediaTrack candidate : view.tracks) {
                // Null entries are skipped; the first match wins when numbers repeat.
                if (null != candidate && candidate.composerTrackId == trackID) {
                    track = candidate;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            view.tracksLock.readLock().unlock();
        }
        return track;
    }
}
