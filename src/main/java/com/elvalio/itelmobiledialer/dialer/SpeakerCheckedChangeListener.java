/*
 * Passes the speaker toggle's checked state straight to the call screen's setSpeaker. It keeps no
 * state of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SpeakerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	SpeakerCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setSpeaker(activity, isChecked);
	}
}
