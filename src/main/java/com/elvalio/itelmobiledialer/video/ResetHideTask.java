package com.elvalio.itelmobiledialer.video;

/**
 * The hide that resetHideTimer schedules. An earlier one that a later touch has overtaken does
 * nothing, since the controls hide only 5 s after the last touch.
 */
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
