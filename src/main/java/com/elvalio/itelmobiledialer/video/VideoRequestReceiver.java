/*
 * Handles the dialer's replies on the video request screen. Only the first extra found is acted
 * on, checked in the order "video_accept", "display_status", "call_finish".
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VideoRequestReceiver extends BroadcastReceiver {

	final IncomingVideoCallAcitivity activity;

	VideoRequestReceiver(IncomingVideoCallAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String value;
		if ((value = intent.getStringExtra("video_accept")) != null) {
			// The value must be an integer string: any non-zero value opens the video screen and
			// zero closes this one.
			if (Integer.parseInt(value) != 0) {
				activity.openVideoScreen();
			} else {
				activity.finish();
			}
		} else if ((value = intent.getStringExtra("display_status")) != null) {
			activity.statusText.setText(value);
		} else if (intent.getStringExtra("call_finish") != null) {
			activity.finish();
		}
	}
}
