package com.vellatro.mediaeditbase.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MISOMediaPlayer$VideoFrameOfferThread$1 extends Handler {
    public final MISOMediaPlayer.VideoFrameOfferThread thread;
    public final MISOMediaPlayer.FileVideoTrack track;

    public MISOMediaPlayer$VideoFrameOfferThread$1(MISOMediaPlayer.VideoFrameOfferThread thread, Looper looper, MISOMediaPlayer.FileVideoTrack track) {
		super(looper);
		this.thread = thread;
		this.track = track;
	}

	@Override
	public void handleMessage(Message msg) {
		MISOMediaPlayer.OnPlayStateListener listener = null;
		if(null != msg) {
			listener = this.thread.player.playStateListener;
		}

		// Listener exceptions are caught and printed so a failing callback does not crash this
		// handler's looper thread.
		if(null != listener && 4464 == msg.what) {
			try {
				listener.onPlayFinished(this.track.trackId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
