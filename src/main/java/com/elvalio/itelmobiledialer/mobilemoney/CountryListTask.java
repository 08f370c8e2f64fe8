/*
 * Fetches the country list with a COUNTRIES request on the shared static connection and fills the
 * activity's spinner with it. When the connection is down, the task returns null and does nothing
 * more. When the request itself fails, it dismisses the progress dialog and posts a
 * closed-connection toast through the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** Runs after ConnectionCheckTask: loads the countries and currency, then closes the dialog. */
final class CountryListTask extends AsyncTask<Void, Void, String> {

	final MoneyTransferActivity activity;

	CountryListTask(final MoneyTransferActivity p_activity) {
		this.activity = p_activity;
	}

	@Override
	protected final String doInBackground(final Void... params) {
		if (!MoneyTransferActivity.connection.isConnected()) {
			return null;
		}
		final String answer = MoneyTransferActivity.connection.request("COUNTRIES");
		if (answer == null) {
			MoneyTransferSession.progressDialog.dismiss();
			this.activity.handler.post(new ConnectionClosedToastRunnable(this));
		}
		return answer;
	}

	/** "OK", the currency, then a code and a name for each country. */
	@Override
	protected final void onPostExecute(final String answer) {
		if (answer == null) {
			return;
		}
		// Example: OK\tEUR\tFR\tFrance\tDE\tGermany sets the currency to EUR and adds two items.
		// The -1 limit keeps empty fields, and the loop test skips a lone trailing field.
		final String[] fields = answer.split("\t", -1);
		MoneyTransferActivity.connection.currencyInfo.currencyName = fields[1];
		this.activity.items.clear();
		for (int idx = 2; idx + 1 < fields.length; idx += 2) {
			this.activity.items.add(new MoneyTransferActivity.Item(fields[idx], fields[idx + 1]));
		}
		this.activity.countryAdapter.notifyDataSetChanged();
		this.activity.findViewById(R.id.next_button).setEnabled(!this.activity.items.isEmpty());
		MoneyTransferSession.progressDialog.dismiss();
	}
}
