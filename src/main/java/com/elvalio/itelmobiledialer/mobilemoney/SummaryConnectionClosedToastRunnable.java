package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/**
 * Same short connection-closed toast as the other runnable, but its owner is
 * SummaryTask.
 */
final class SummaryConnectionClosedToastRunnable implements Runnable {
	final SummaryTask owner;

	SummaryConnectionClosedToastRunnable(final SummaryTask p_owner) {
		this.owner = p_owner;
	}
	@Override
	public final void run() {
		Toast.makeText(this.owner.activity,
				R.string.connection_closed_alert,
				Toast.LENGTH_SHORT).show();
	}

}
