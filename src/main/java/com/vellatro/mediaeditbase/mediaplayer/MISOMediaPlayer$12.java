package com.vellatro.mediaeditbase.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MISOMediaPlayer$12 extends Handler {
    public final MISOMediaPlayer player;

    public MISOMediaPlayer$12(MISOMediaPlayer player, Looper looper) {
		super(looper);
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		MISOMediaPlayer.OnPlayStateListener listener = null;
		if(null != msg) {
			listener = this.player.playStateListener;
		}

		// Only messages with what == 4464 report play finished; every other message is ignored.
		if(null != listener && 4464 == msg.what) {
			listener.onPlayFinished();
		}

	}
}
