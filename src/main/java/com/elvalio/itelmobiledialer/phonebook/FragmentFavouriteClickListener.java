package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/** The star on the details fragment: stars the contact or takes the star off. */
final class FragmentFavouriteClickListener implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	FragmentFavouriteClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		FavouriteClickListener.toggle(fragment.getActivity(), fragment.contactId);
		fragment.updateFavouriteState();
	}
}
