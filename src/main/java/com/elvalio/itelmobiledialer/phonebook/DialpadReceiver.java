package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/** When the dial pad's text is reset, the chosen number and its options are dropped too. */
class DialpadReceiver extends BroadcastReceiver {
	private final ShowDetailsActivity activity;

	DialpadReceiver(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("com.elvalio.itelmobiledialer.message.reset_text")) {
			reset();
		}
	}

	void reset() {
		activity.phoneNumber = "";
		activity.optionsLayout.setVisibility(View.GONE);
		activity.phoneNumberList.setClickable(true);
	}
}
