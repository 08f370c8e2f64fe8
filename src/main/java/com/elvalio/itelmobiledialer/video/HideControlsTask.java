package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

import android.os.Looper;

/** Slides the control bars out. The timer runs it on its own thread, so it moves to the UI thread. */
class HideControlsTask extends TimerTask {

	final VideoCallFrameActivity activity;

	HideControlsTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.handler.post(this);
			return;
		}
		activity.controlsLayout.startAnimation(activity.buttonsSlideDown);
		activity.durationLayout.startAnimation(activity.durationSlideUp);
	}
}
