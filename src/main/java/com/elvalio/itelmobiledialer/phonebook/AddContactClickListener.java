/*
 * Opens the platform's new-contact screen by starting an ACTION_INSERT intent on the Contacts
 * content URI, launched from the contacts fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

final class AddContactClickListener implements View.OnClickListener {
	private final ContactsFragment fragment;

	AddContactClickListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
	}
}
