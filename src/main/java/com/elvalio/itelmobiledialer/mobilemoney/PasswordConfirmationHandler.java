/*
 * Click listener for an alert on the transfer confirmation fragment. The notSent flag is fixed at
 * construction and picks between a connection retry and leaving the page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/** The alerts' button: reconnects for another try if notSent, else closes the page. */
final class PasswordConfirmationHandler implements DialogInterface.OnClickListener {
	final MoneyTransferConfirmationFragment fragment;
	final boolean notSent;

	PasswordConfirmationHandler(final MoneyTransferConfirmationFragment p_fragment, final boolean p_notSent) {
		this.fragment = p_fragment;
		this.notSent = p_notSent;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The cast requires the fragment to be hosted by a MoneyTransferActivity, which owns
		// checkConnection.
		if (this.notSent) {
			((MoneyTransferActivity) this.fragment.getActivity()).checkConnection();
		} else {
			// Popping the back stack removes the confirmation fragment that SummaryTask added with
			// addToBackStack.
			this.fragment.getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
