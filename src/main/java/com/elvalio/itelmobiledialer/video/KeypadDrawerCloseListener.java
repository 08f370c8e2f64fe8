/*
 * When the DTMF keypad drawer closes, sets the drawer handle back to its open-pad icon and removes
 * the keypad button's highlight with a transparent background.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DrawerCloseListener;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class KeypadDrawerCloseListener implements DrawerCloseListener {

	final VideoCallFrameActivity activity;

	KeypadDrawerCloseListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerClosed() {
		activity.drawerHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
		activity.keypadButton.setBackgroundColor(activity.getResources().getColor(
				android.R.color.transparent));
	}
}
