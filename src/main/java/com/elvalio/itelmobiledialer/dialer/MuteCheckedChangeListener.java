/*
 * Passes the mute toggle's checked state straight to the call screen's setMute. It keeps no state
 * of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class MuteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	MuteCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setMute(activity, isChecked);
	}
}
