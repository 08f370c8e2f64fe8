package com.elvalio.itelmobiledialer.video;

/** Hides the controls only 5 s after the last touch. */
final class ResetHideTask extends HideControlsTask {

	ResetHideTask(VideoCallFrameActivity activity) {
		super(activity);
	}

	@Override
	public final void run() {
		if (System.currentTimeMillis() - activity.lastTouchTime >= 5000) {
			super.run();
		}
	}
}
