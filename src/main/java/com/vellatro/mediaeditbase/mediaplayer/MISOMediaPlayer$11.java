package com.vellatro.mediaeditbase.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MISOMediaPlayer$11 extends Handler {
    public final MISOMediaPlayer player;
    public final Exception exception;

    public MISOMediaPlayer$11(MISOMediaPlayer player, Looper looper, Exception exception) {
		super(looper);
		this.player = player;
		this.exception = exception;
	}

	@Override
	public void handleMessage(Message msg) {
		MISOMediaPlayer.OnPlayStateListener listener = null;
		if(null != msg) {
			listener = this.player.playStateListener;
		}

		// The listener is only dispatched for what == 4464. A null message leaves the listener
		// null and is ignored.
		if(null != listener && 4464 == msg.what) {
			listener.onInterrupt(this.exception);
		}

	}
}
