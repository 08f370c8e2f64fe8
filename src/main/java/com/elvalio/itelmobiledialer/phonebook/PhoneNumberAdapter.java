package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;

/** The phone numbers on the details fragment; choosing one offers call, SMS and chat for it. */
final class PhoneNumberAdapter extends ShowDetailsAdapter {
	private final ShowDetailsFragment fragment;

	PhoneNumberAdapter(ShowDetailsFragment fragment, Context context, ArrayList numbers) {
		super(null, context, numbers);
		this.fragment = fragment;
	}

	@Override
	public void onClick(View row) {
		fragment.phoneNumber = (String) row.getTag();
		fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
		fragment.getView().findViewById(R.id.phoneno).setClickable(false);
	}
}
