/*
 * Adds nothing to BluetoothHeadsetServiceListener, so it handles the headset proxy the same way.
 */
package com.elvalio.itelmobiledialer.dialer;

final class ResumeHeadsetServiceListener extends BluetoothHeadsetServiceListener {

	ResumeHeadsetServiceListener(CallFrameGUIActivity activity) {
		super(activity);
	}
}
