package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

/**
 * The in gain: progress 0 to 4 is level 1 to 5, sent to the dialer under "in_control".
 */
final class InControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final CallFrameGUIActivity activity;

	InControlSeekBarListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int level = progress + 1;
		CallFrameGUIActivity.clearControlLabel(activity, seekBar);
		CallFrameGUIActivity.highlightControlLabel(activity, seekBar, level);
		activity.inControlLevel = level;
		activity.sendToDialer("in_control", String.valueOf(level));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
