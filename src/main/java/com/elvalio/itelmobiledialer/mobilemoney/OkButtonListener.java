/*
 * Handles the OK button in the password dialog. When connected, the typed text is compared with
 * the "password" entry in the private "MobileDialer" preferences, which defaults to an empty
 * string. A match closes the dialog, shows an indeterminate processing dialog, sets the processing
 * flag, schedules PasswordTimeoutRunnable and starts MoneyTransferTask. A mismatch keeps the
 * dialog open with an error message and error background. When not connected, the dialog closes
 * and a non-cancellable not-connected alert appears instead.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class OkButtonListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	OkButtonListener(final MoneyTransferConfirmationFragment p_fragment) {
		this.fragment = p_fragment;
	}
	@Override
	public final void onClick(final View v) {
		if(MoneyTransferActivity.connection.isConnected()){
			if (this.fragment.passwordField
					.getText()
					.toString()
					.equals(this.fragment
							.getActivity()
							.getSharedPreferences(
									"MobileDialer",
									Context.MODE_PRIVATE).getString("password",
									""))) {
				this.fragment.passwordDialog.dismiss();
				// Shown with an empty title and message; the real message is set right after from
				// a string resource.
				MoneyTransferConfirmationFragment.progressDialog = ProgressDialog
						.show(this.fragment.getActivity(), "", "", true);
				MoneyTransferConfirmationFragment.progressDialog
						.setMessage(this.fragment
								.getString(R.string.your_transaction_is_processing));
	
				MoneyTransferActivity.processing = true;
				// 1000 * 60 = 60,000 ms, one minute; the timeout only acts if the processing
				// dialog is still showing by then.
				this.fragment.handler.postDelayed(new PasswordTimeoutRunnable(this), 1000 * 60);
				new MoneyTransferTask(this.fragment).execute();
			} else {
				this.fragment.errorMessageView
						.setText(R.string.password_is_not_correct);
				this.fragment.passwordField
						.setBackgroundResource(R.drawable.edit_text_background_error);
			}
		}else{
			this.fragment.passwordDialog.dismiss();
			this.fragment.alertBuilder = new AlertDialog.Builder(
					this.fragment.getActivity())
					.setMessage(
							this.fragment.getString(R.string.not_connected_to_server))
					.setPositiveButton(android.R.string.yes,
							new PasswordConfirmationHandler(this.fragment, true));
			this.fragment.alertBuilder.setCancelable(false);
			this.fragment.alertBuilder.show();
		}

	}
}
