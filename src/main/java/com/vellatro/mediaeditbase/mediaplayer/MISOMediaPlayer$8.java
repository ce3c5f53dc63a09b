package com.vellatro.mediaeditbase.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MISOMediaPlayer$8 extends Handler {
    public final MISOMediaPlayer player;
    public final long position;

    public MISOMediaPlayer$8(MISOMediaPlayer player, Looper looper, long position) {
		super(looper);
		this.player = player;
		this.position = position;
	}

	@Override
	public void handleMessage(Message msg) {
		MISOMediaPlayer.OnPlayStateListener listener = null;
		if(null != msg) {
			listener = this.player.playStateListener;
		}

		if(null != listener && 4464 == msg.what) {
			// The duration is read from the player when the message is handled, while the position
			// was fixed when this handler was built.
			listener.onPlaying(this.player.duration, this.position);
		}

	}
}
