/*
 * Handles both gain seek bars of the call screen and tells them apart by view id: any bar that is
 * not in_control is treated as the out bar. Each change relabels the bar's level, then stores the
 * new level and sends it to the dialer, whether the change came from the user or from code.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** A gain seek bar: progress 0 to 4 is level 1 to 5, sent to the dialer under the bar's id. */
class InControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final CallFrameGUIActivity activity;

	InControlSeekBarListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int level = progress + 1;
		CallFrameGUIActivity.clearControlLabel(activity, seekBar);
		CallFrameGUIActivity.highlightControlLabel(activity, seekBar, level);
		if (seekBar.getId() == R.id.in_control) {
			activity.inControlLevel = level;
			activity.sendToDialer("in_control", String.valueOf(level));
		} else {
			activity.outControlLevel = level;
			activity.sendToDialer("out_control", String.valueOf(level));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
