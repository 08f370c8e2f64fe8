/*
 * Runs one minute after a transfer starts. If the shared processing dialog is still showing, it
 * dismisses it and shows a non-cancellable alert that the transaction is still processing and its
 * status can be checked later. It then clears the processing flag and the MoneyTransferSession. If
 * the dialog is already gone, it does nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class PasswordTimeoutRunnable implements Runnable {
	final OkButtonListener listener;

	PasswordTimeoutRunnable(final OkButtonListener p_listener) {
		this.listener = p_listener;
	}
	@Override
	public final void run() {
		if (MoneyTransferConfirmationFragment.progressDialog != null && 
				MoneyTransferConfirmationFragment.progressDialog.isShowing()) {
			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			this.listener.fragment.alertBuilder = new AlertDialog.Builder(
					this.listener.fragment.getActivity())
					.setMessage(
							this.listener.fragment
							.getString(R.string.your_transaction_is_processing_check_status_later))
					.setPositiveButton(
							android.R.string.yes,
							new PasswordConfirmationHandler(
									this.listener.fragment, false));
			this.listener.fragment.alertBuilder.setCancelable(false);
			this.listener.fragment.alertBuilder.show();
			MoneyTransferActivity.processing = false;
			MoneyTransferSession.getInstance(
					this.listener.fragment.getActivity()).clear();
		}
	}
}
