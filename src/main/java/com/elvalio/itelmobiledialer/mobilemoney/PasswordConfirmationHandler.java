package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Positive button of the confirmation page's alerts, the only way out of them. With notSent (the
 * connection was down, nothing was sent) the page stays for another try while the connection is
 * brought up again. Otherwise the transfer went to the server, so the page closes and offers no
 * retry.
 */
final class PasswordConfirmationHandler implements DialogInterface.OnClickListener {
	final MoneyTransferConfirmationFragment fragment;
	final boolean notSent;

	PasswordConfirmationHandler(final MoneyTransferConfirmationFragment p_fragment, final boolean p_notSent) {
		this.fragment = p_fragment;
		this.notSent = p_notSent;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (this.notSent) {
			((MoneyTransferActivity) this.fragment.getActivity()).checkConnection();
		} else {
			this.fragment.getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
