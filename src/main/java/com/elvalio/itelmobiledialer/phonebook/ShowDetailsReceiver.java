package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** When the dial pad's text is reset, the chosen number and its options are dropped too. */
final class ShowDetailsReceiver extends BroadcastReceiver {
	private final ShowDetailsFragment fragment;

	ShowDetailsReceiver(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("com.elvalio.itelmobiledialer.message.reset_text")) {
			fragment.phoneNumber = "";
			fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.GONE);
			fragment.getView().findViewById(R.id.phoneno).setClickable(true);
		}
	}
}
