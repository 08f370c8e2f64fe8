/*
 * Sends the stored details as one TRANSFER line on the shared connection in the background. On the
 * UI thread it then shows the server's answer in a dialog that cannot be cancelled.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.os.AsyncTask;

/** Sends the transfer and shows the answer, unless PasswordTimeoutRunnable has given up. */
final class MoneyTransferTask extends AsyncTask<Void, Void, String> {

	final MoneyTransferConfirmationFragment fragment;

	MoneyTransferTask(final MoneyTransferConfirmationFragment p_fragment) {
		this.fragment = p_fragment;
	}

	@Override
	protected final String doInBackground(final Void... params) {
		return MoneyTransferActivity.connection.request(MoneyTransferActivity.details.line("TRANSFER"));
	}

	@Override
	protected final void onPostExecute(final String answer) {
		if (answer == null || !MoneyTransferActivity.processing) {
			return;
		}
		// Clearing processing and the handler's pending callbacks first keeps them from acting
		// after the answer has arrived.
		MoneyTransferActivity.processing = false;
		this.fragment.handler.removeCallbacksAndMessages(null);
		MoneyTransferConfirmationFragment.progressDialog.dismiss();
		// Shows the text after the first tab: OK\tDone shows Done. An answer with no tab is shown
		// whole, since indexOf gives -1 and the substring then starts at 0.
		this.fragment.alertBuilder = new AlertDialog.Builder(this.fragment.getActivity())
				.setMessage(answer.substring(answer.indexOf('\t') + 1))
				.setPositiveButton(android.R.string.yes, new PasswordConfirmationHandler(this.fragment, false));
		this.fragment.alertBuilder.setCancelable(false);
		this.fragment.alertBuilder.show();
	}
}
