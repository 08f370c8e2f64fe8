/*
 * Runs the SUMMARY request on a background thread while a progress dialog shows. onPreExecute
 * stores the dialog in MoneyTransferSession. doInBackground reconnects the shared static
 * connection if it dropped, then sends the details line. onPostExecute dismisses the dialog, then
 * either stores the Summary and pushes the confirmation fragment or shows the refusal.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** Asks the cost of the details and shows it on the confirmation page, or the refusal. */
final class SummaryTask extends AsyncTask<Void, Void, String> {

	final MoneyTransferActivity activity;

	SummaryTask(final MoneyTransferActivity p_activity) {
		this.activity = p_activity;
	}

	@Override
	protected final void onPreExecute() {
		MoneyTransferSession.progressDialog = ProgressDialog.show(this.activity,
				this.activity.getString(R.string.getting_data), this.activity.getString(R.string.please_wait));
	}

	@Override
	protected final String doInBackground(final Void... params) {
		// The connection is a static shared through MoneyTransferActivity, so it is reconnected
		// here before the request rather than failing.
		if (!MoneyTransferActivity.connection.isConnected()) {
			MoneyTransferActivity.connection.reconnect();
		}
		final String answer = MoneyTransferActivity.connection.request(MoneyTransferActivity.details.line("SUMMARY"));
		if (answer == null) {
			// doInBackground is off the UI thread, so the toast is posted through the activity's
			// handler.
			this.activity.handler.post(new SummaryConnectionClosedToastRunnable(this));
		}
		return answer;
	}

	/** "OK", total cost, SMS cost and message, or "ERROR" and the reason. */
	@Override
	protected final void onPostExecute(final String answer) {
		MoneyTransferSession.progressDialog.dismiss();
		// A null answer was already reported by the posted toast; the dialog is dismissed first so
		// it never stays up.
		if (answer == null) {
			return;
		}
		// Limit -1 keeps trailing empty fields, so "OK<tab>10<tab>1<tab>" still splits into four
		// entries, the last one "".
		final String[] fields = answer.split("\t", -1);
		if ("OK".equals(fields[0])) {
			MoneyTransferActivity.summary = new MoneyTransferActivity.Summary(fields[1], fields[2], fields[3]);
			this.activity.getSupportFragmentManager().beginTransaction()
					.add(R.id.money_transfer_container, new MoneyTransferConfirmationFragment())
					.addToBackStack(null).commit();
		} else {
			// Any first field other than OK counts as a refusal, and the second field is shown as
			// its reason.
			Toast.makeText(this.activity, fields[1], Toast.LENGTH_LONG).show();
		}
	}
}
