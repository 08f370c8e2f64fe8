/*
 * Applies dialer broadcasts to the call screen. Only the first extra present is used, checked in
 * this order: status text, a duration tick, then a call-finish message. Duration ticks drive the
 * quality bar and the link-quality refresh.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DialerBroadcastReceiver extends BroadcastReceiver {
	static final int QUALITY_WINDOW = 10;

	final CallFrameGUIActivity activity;

	DialerBroadcastReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String value;
		if ((value = intent.getStringExtra("display_status")) != null) {
			activity.statusText.setText(value);
		} else if ((value = intent.getStringExtra("display_duration")) != null) {
			// Only the first duration tick finds the bar hidden, so the switch to the calling
			// state happens once per call.
			if (activity.qualityBar.getVisibility() != View.VISIBLE) {
				activity.showCallingState();
				activity.qualityBar.setVisibility(View.VISIBLE);
			}
			activity.timerText.setText(value);
			// The link quality is refreshed once the counter reaches QUALITY_WINDOW (10) ticks,
			// and then the counter is reset.
			if (++activity.delayCounter >= QUALITY_WINDOW) {
				CallFrameGUIActivity.updateLinkQuality(activity);
				CallFrameGUIActivity.resetDelayCounter(activity);
			}
		} else if ((value = intent.getStringExtra("call_finish")) != null) {
			activity.statusText.setText(value);
			activity.hideQualityBar();
		}
	}
}
