package com.vellatro.mediaeditbase.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MISOMediaPlayer$VideoFrameOfferThread$3 extends Handler {
    public final MISOMediaPlayer.VideoFrameOfferThread thread;
    public final MISOMediaPlayer.ColorsInputTrack track;

    public MISOMediaPlayer$VideoFrameOfferThread$3(MISOMediaPlayer.VideoFrameOfferThread thread, Looper looper, MISOMediaPlayer.ColorsInputTrack track) {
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
