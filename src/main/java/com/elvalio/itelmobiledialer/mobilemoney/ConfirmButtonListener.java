/*
 * Handles the confirm button on the transfer confirmation screen. While the shared connection
 * reports connected, it opens the fragment's password dialog. Otherwise it builds and shows a
 * non-cancellable not-connected alert whose positive button is handled by a
 * PasswordConfirmationHandler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ConfirmButtonListener implements View.OnClickListener {
	final MoneyTransferConfirmationFragment fragment;

	ConfirmButtonListener(final MoneyTransferConfirmationFragment p_fragment) {
		this.fragment = p_fragment;
	}
	@Override
	public final void onClick(final View v) {
		if (MoneyTransferActivity.connection.isConnected()) {
			this.fragment.passwordDialog.show();
			// The password dialog is reused for the life of the view, so the text, error message
			// and error background from an earlier wrong attempt are reset each time it opens.
			this.fragment.passwordField.setText("");
			this.fragment.errorMessageView.setText("");
			this.fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background);
		} else {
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
