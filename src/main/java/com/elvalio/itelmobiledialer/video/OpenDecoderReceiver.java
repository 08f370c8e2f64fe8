package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The buffered player's decoder failed: play on with a new decoder in a direct player. */
final class OpenDecoderReceiver extends BroadcastReceiver {

	final VideoCallFrameActivity activity;

	OpenDecoderReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (activity.videoController != null) {
			activity.videoController.close();
		}
		activity.startPlaying(((VideoSurfaceCallback) activity.videoSurfaceCallback).surface, false);
	}
}
