/*
 * Shows a short connection-closed toast on its CountryListTask owner's activity; the task is held
 * only to reach that activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ConnectionClosedToastRunnable implements Runnable {
	final CountryListTask owner;

	ConnectionClosedToastRunnable(final CountryListTask p_owner) {
		this.owner = p_owner;
	}
	@Override
	public final void run() {
		Toast.makeText(this.owner.activity,
				R.string.connection_closed_alert,
				Toast.LENGTH_SHORT).show();
	}

}
