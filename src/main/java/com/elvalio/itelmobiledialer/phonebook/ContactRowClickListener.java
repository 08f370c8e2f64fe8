/*
 * Click listener for a contact row that puts the contact's name and _id into a Bundle and passes
 * it to OnContactSelectedListener.showDetails.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;

final class ContactRowClickListener implements View.OnClickListener {
	private final OnContactSelectedListener listener;
	private final String name;
	private final long id;

	/**
	 * The index argument is unused; this form only takes the selected listener from the adapter's
	 * fragment.
	 */
	ContactRowClickListener(FavouriteAdapter adapter, String name, long id, int index) {
		this(adapter.fragment.selectedListener, name, id);
	}

	ContactRowClickListener(OnContactSelectedListener listener, String name, long id) {
		this.listener = listener;
		this.name = name;
		this.id = id;
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		// The keys "name" and "_id" match FavouritesFragment's bundle, so showDetails gets the
		// same shape from either list.
		bundle.putString("name", name);
		bundle.putLong("_id", id);
		listener.showDetails(bundle);
	}
}
