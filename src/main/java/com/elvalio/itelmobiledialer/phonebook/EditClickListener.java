/*
 * Opens the platform contact editor for the details fragment's contact. It appends
 * fragment.contactId to the Contacts content URI and starts an ACTION_EDIT intent with it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

final class EditClickListener implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	EditClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.startActivity(new Intent(Intent.ACTION_EDIT,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, fragment.contactId)));
	}
}
