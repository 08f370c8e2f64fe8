/*
 * Array adapter over number strings that also listens for clicks on its own rows. getView tags
 * each row with its number. A click copies the tag into the activity's phoneNumber, shows the
 * options layout and makes the number list unclickable.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The contact's phone numbers; choosing one offers call, SMS and chat for it. */
class ShowDetailsAdapter extends ArrayAdapter implements View.OnClickListener {
	private final ShowDetailsActivity activity;

	ShowDetailsAdapter(ShowDetailsActivity activity, Context context, ArrayList numbers) {
		super(context, android.R.layout.simple_list_item_1, numbers);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// onClick reads this tag back as a String, so the list must hold strings.
		row.setTag(getItem(position));
		row.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View row) {
		activity.phoneNumber = (String) row.getTag();
		activity.optionsLayout.setVisibility(View.VISIBLE);
		activity.phoneNumberList.setClickable(false);
	}
}
