/*
 * Dial-pad reset receiver for the details fragment. reset clears its chosen number, hides the
 * options layout and makes the number list clickable again. The parent's activity stays null
 * because reset is overridden.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ShowDetailsReceiver extends DialpadReceiver {
	private final ShowDetailsFragment fragment;

	ShowDetailsReceiver(ShowDetailsFragment fragment) {
		super(null);
		this.fragment = fragment;
	}

	@Override
	void reset() {
		fragment.phoneNumber = "";
		fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.GONE);
		fragment.getView().findViewById(R.id.phoneno).setClickable(true);
	}
}
