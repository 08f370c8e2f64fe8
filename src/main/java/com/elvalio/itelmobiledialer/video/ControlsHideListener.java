/*
 * When an animation it listens to ends, passes the activity's hideTimer and hideTask to
 * resetHideTimer; the start and repeat callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

final class ControlsHideListener implements Animation.AnimationListener {

	final VideoCallFrameActivity activity;

	ControlsHideListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.resetHideTimer(activity.hideTimer, activity.hideTask);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
