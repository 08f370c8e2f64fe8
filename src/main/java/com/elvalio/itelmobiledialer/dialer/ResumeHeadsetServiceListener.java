package com.elvalio.itelmobiledialer.dialer;

/** The headset look-up when the user comes back after enabling Bluetooth. */
final class ResumeHeadsetServiceListener extends BluetoothHeadsetServiceListener {

	ResumeHeadsetServiceListener(CallFrameGUIActivity activity) {
		super(activity);
	}
}
