/*
 * Receives the headset profile proxy and acts on whether any headset is connected. If one is, it
 * sets the activity's state to connected, shows a toast and tells the dialer to start Bluetooth.
 * If none is, it records disconnected and unchecks the Bluetooth button.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

class BluetoothHeadsetServiceListener implements BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity activity;

	BluetoothHeadsetServiceListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (!activity.bluetoothHeadset.getConnectedDevices().isEmpty()) {
			activity.connectionState = BluetoothProfile.STATE_CONNECTED;
			Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
			activity.sendToDialer("from_call", "start_bluetooth");
		} else {
			activity.connectionState = BluetoothProfile.STATE_DISCONNECTED;
			activity.bluetoothButton.setChecked(false);
		}
		// The proxy is released after this one check, in both branches, so the stored
		// bluetoothHeadset field is only good for this callback.
		activity.bluetoothAdapter.closeProfileProxy(profile, proxy);
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		activity.bluetoothHeadset = null;
	}
}
