/*
 * Passes the call screen's Bluetooth toggle to the activity. If the user switches it on while the
 * adapter is off, it first records a pending enable.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	final CallFrameGUIActivity activity;

	BluetoothCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (isChecked && !activity.bluetoothAdapter.isEnabled()) {
			CallFrameGUIActivity.markBluetoothEnablePending(activity);
		}
		activity.setBluetoothEnabled(isChecked);
	}
}
