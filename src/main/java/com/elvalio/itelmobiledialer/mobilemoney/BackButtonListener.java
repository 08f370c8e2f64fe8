/*
 * Back button on the transfer confirmation. It drops every callback and message pending on the
 * fragment's handler, so none runs after leaving, then pops the fragment back stack.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
	final MoneyTransferConfirmationFragment fragment;

	BackButtonListener(final MoneyTransferConfirmationFragment p_fragment) {
		this.fragment = p_fragment;
	}

	@Override
	public final void onClick(final View v) {
		this.fragment.handler.removeCallbacksAndMessages(null);
		this.fragment.getActivity().getSupportFragmentManager().popBackStack();
	}
}
