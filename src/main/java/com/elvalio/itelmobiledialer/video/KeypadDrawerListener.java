/*
 * Reacts to the dialpad drawer opening, as registered in VideoCallFrameActivity.onCreate, by
 * switching the drawer handle to the close icon and marking the keypad button pressed.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DrawerStateListener;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class KeypadDrawerListener implements DrawerStateListener {

	final VideoCallFrameActivity activity;

	KeypadDrawerListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened() {

		activity.drawerHandle
				.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		activity.keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);

	}
}
