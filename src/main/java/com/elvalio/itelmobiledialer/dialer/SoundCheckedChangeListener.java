/*
 * Passes the sound toggle's checked state straight to the call screen's setSoundMuted. It keeps no
 * state of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SoundCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	SoundCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setSoundMuted(activity, isChecked);
	}
}
