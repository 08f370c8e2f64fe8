/*
 * Turns a single tap on the video preview into a toggle of the call controls, and returns true to
 * mark the tap as consumed.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {

	final VideoCallFrameActivity activity;

	PreviewGestureListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		activity.toggleControls();
		return true;
	}
}
