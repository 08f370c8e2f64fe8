/*
 * When an animation it listens to ends, sets the activity's control bar and call-duration bar to
 * INVISIBLE. This hides them but keeps their space in the layout. The other callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

final class ControlsShowListener implements Animation.AnimationListener {

	final VideoCallFrameActivity activity;

	ControlsShowListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.controlsLayout.setVisibility(View.INVISIBLE);
		activity.durationLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
