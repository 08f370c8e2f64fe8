package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.os.AsyncTask;

/**
 * Sends the confirmed transfer and shows the server's answer. Without an answer, or with one that
 * comes after the timeout has given up, the dialog is left to PasswordTimeoutRunnable.
 */
final class MoneyTransferTask extends AsyncTask<Void, Void, String> {

	final MoneyTransferConfirmationFragment fragment;

	MoneyTransferTask(final MoneyTransferConfirmationFragment p_fragment) {
		this.fragment = p_fragment;
	}

	@Override
	protected final String doInBackground(final Void... params) {
		return MoneyTransferActivity.connection.request(MoneyTransferActivity.details.line("TRANSFER"));
	}

	/** The answer is "OK" or "ERROR", then the message to show. */
	@Override
	protected final void onPostExecute(final String answer) {
		if (answer == null || !MoneyTransferActivity.processing) {
			return;
		}
		MoneyTransferActivity.processing = false;
		MoneyTransferConfirmationFragment.progressDialog.dismiss();
		this.fragment.alertBuilder = new AlertDialog.Builder(this.fragment.getActivity())
				.setMessage(answer.substring(answer.indexOf('\t') + 1))
				.setPositiveButton(android.R.string.yes, new PasswordConfirmationHandler(this.fragment, false));
		this.fragment.alertBuilder.setCancelable(false);
		this.fragment.alertBuilder.show();
	}
}
