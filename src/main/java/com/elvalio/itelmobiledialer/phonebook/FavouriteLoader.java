package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;

/** The starred contacts of the address book: _id, display_name and lookup, by name. */
final class FavouriteLoader extends CursorLoader {

	FavouriteLoader(FavouriteFragment fragment, Context context) {
		super(context, ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "display_name", "lookup" },
				"starred = ?", new String[] { "1" }, "display_name COLLATE LOCALIZED ASC");
	}
}
