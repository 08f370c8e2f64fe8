/*
 * A TimerTask that slides the control and duration bars out using the activity's two animations.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

import android.os.Looper;

/** Slides the control bars out, on the UI thread. */
class HideControlsTask extends TimerTask {

	final VideoCallFrameActivity activity;

	HideControlsTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A Timer runs this off the main thread, and views may only be animated on the UI thread.
		// So the task posts itself to the activity's handler and runs again there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.handler.post(this);
			return;
		}
		activity.controlsLayout.startAnimation(activity.buttonsSlideDown);
		activity.durationLayout.startAnimation(activity.durationSlideUp);
	}
}
