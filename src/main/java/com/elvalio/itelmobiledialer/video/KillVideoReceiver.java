/*
 * Closes the video call screen when a broadcast reports a video crash. The "video_crashed" message
 * is always logged and shown as a long toast only when it is non-empty. The activity finishes in
 * either case.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

final class KillVideoReceiver extends BroadcastReceiver {

	final VideoCallFrameActivity activity;

	KillVideoReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("video_crashed");
		Log.e(VideoCallFrameActivity.TAG, "video crashed: " + message);
		if (message != null && message.length() > 0) {
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}
		activity.finish();
	}
}
