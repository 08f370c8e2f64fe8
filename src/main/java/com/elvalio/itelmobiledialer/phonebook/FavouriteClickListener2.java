package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class FavouriteClickListener2 implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	FavouriteClickListener2(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		FavouriteClickListener.toggle(fragment.getActivity(), fragment.contactId);
		fragment.updateFavouriteState();
	}
}
