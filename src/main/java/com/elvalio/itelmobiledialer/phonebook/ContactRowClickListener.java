package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/** Opens the details of the contact in the row, and marks the row where the list marks a choice. */
final class ContactRowClickListener implements View.OnClickListener {
	private final ListView list;
	private final OnContactSelectedListener listener;
	private final String name;
	private final long id;
	private final int index;

	ContactRowClickListener(FavouriteAdapter adapter, String name, long id, int index) {
		this(adapter.fragment.favouriteList, adapter.fragment.selectedListener, name, id, index);
	}

	ContactRowClickListener(ContactsAdapter adapter, String name, long id, int index) {
		this(adapter.fragment.contactList, adapter.fragment.selectedListener, name, id, index);
	}

	private ContactRowClickListener(ListView list, OnContactSelectedListener listener, String name, long id, int index) {
		this.list = list;
		this.listener = listener;
		this.name = name;
		this.id = id;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		if (list.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			list.setItemChecked(index, true);
		}
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putLong("_id", id);
		listener.showDetails(bundle);
	}
}
