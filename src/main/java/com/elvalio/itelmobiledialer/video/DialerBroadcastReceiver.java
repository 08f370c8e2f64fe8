/*
 * Acts only on a dialer broadcast that carries a "call_finish" extra. It unregisters itself first,
 * so a repeated finish broadcast is not handled twice, and then has the activity release its Wi-Fi
 * lock and post its UI task.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class DialerBroadcastReceiver extends BroadcastReceiver {

	final VideoCallFrameActivity activity;

	DialerBroadcastReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("call_finish") != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
			activity.releaseWifiLock();
			activity.postUiTask();
		}
	}
}
