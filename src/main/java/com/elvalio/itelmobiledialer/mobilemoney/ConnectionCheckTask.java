/*
 * Checks the shared connection off the UI thread while a progress dialog is shown. onPreExecute
 * replaces any session progress dialog with a new cancellable one. doInBackground then makes at
 * most one reconnect attempt. If the connection is up afterwards, ConnectionHelper.connect gets
 * its socket and the session's server address and port; if not, the dialog is dismissed and a
 * connection-closed runnable is posted to the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ConnectionCheckTask extends AsyncTask<Void, Void, Void> {

	final MoneyTransferActivity activity;

	ConnectionCheckTask(MoneyTransferActivity p_activity) {
		this.activity = p_activity;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		if (!MoneyTransferActivity.connection.isConnected()) {
			MoneyTransferActivity.connection.reconnect();
		}
		// Checked again after the reconnect, so this result alone decides which branch runs.
		if (MoneyTransferActivity.connection.isConnected()) {
			ConnectionHelper.connect(
					MoneyTransferActivity.connection.getSocket(),
					MoneyTransferSession.serverAddress,
					MoneyTransferSession.serverPort);
		} else {
			MoneyTransferSession.progressDialog.dismiss();
			activity.handler.post(new ConnectionClosedAlertRunnable(this));
		}
		
		return null;
	}
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// An earlier dialog still on screen is dismissed first, because the static field is about
		// to be overwritten and would otherwise lose track of it.
		if (MoneyTransferSession.progressDialog != null && MoneyTransferSession.progressDialog.isShowing()) {
			MoneyTransferSession.progressDialog.dismiss();
		}
		MoneyTransferSession.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data),
				activity.getString(R.string.please_wait));

		MoneyTransferSession.progressDialog.setCancelable(true);
	}
}
