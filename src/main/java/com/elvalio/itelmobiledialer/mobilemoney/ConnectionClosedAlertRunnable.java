/*
 * Posted by ConnectionCheckTask to run on the UI thread; it shows the connection-closed text
 * through MoneyTransferActivity.showProgressDialog on that task's activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ConnectionClosedAlertRunnable implements Runnable {
	final ConnectionCheckTask task;

	ConnectionClosedAlertRunnable(final ConnectionCheckTask p_task) {
		this.task = p_task;
	}

	@Override
	public final void run() {
		MoneyTransferActivity.showProgressDialog(this.task.activity, this.task.activity.getString(R.string.connection_closed_alert));
	}
}
