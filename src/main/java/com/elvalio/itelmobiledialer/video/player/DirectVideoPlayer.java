/*
 * Passes each incoming frame straight to the inherited decoder on the caller's thread, with no
 * queue. After stopPlaying, later frames are dropped, and decode errors are only logged.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.content.Context;
import android.util.Log;

public class DirectVideoPlayer extends VideoPlayer {
	private volatile boolean stopped = false;

	public DirectVideoPlayer(int codec, Context context) {
		super(codec, context);
	}

	@Override
	public void playFrame(byte[] frame, int length, long timeUs) {
		if (stopped) {
			return;
		}
		try {
			decode(frame, length, timeUs);
		} catch (Exception e) {
			Log.e("DirectVideoPlayer", "decode", e);
		}
	}

	@Override
	public void stopPlaying() {
		stopped = true;
	}
}
