/*
 * Loader that builds its rows in memory. For each person in the message database, it looks the
 * number up in the phone's contacts. When a contact is found, it adds a row with the contact's id
 * and name plus the stored presence. The result is tied to MessageDatabase's content URI and
 * watched by the loader's own observer, so a change there forces a reload.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/** The IM contacts that are in the address book, with their presence; reloads when the IM store changes. */
final class PresenceLoader extends CursorLoader {
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	PresenceLoader(Fragment fragment, Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		MatrixCursor result = new MatrixCursor(
				new String[] { "_id", "number", "presencestate", "presencenote", "display_name" });
		Cursor people = MessageDatabase.getInstance(getContext()).getPeople();
		try {
			while (people.moveToNext()) {
				String number = people.getString(people.getColumnIndex("number"));
				// PhoneLookup matches the number against the address book; the number is
				// URI-encoded because it goes into the path.
				Cursor contact = getContext().getContentResolver().query(
						Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
						new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME },
						null, null, null);
				if (contact != null) {
					// People with no matching contact are left out, and only the first match is
					// used, so a number on two contacts gives one row.
					if (contact.moveToFirst()) {
						result.addRow(new Object[] { contact.getLong(0), number,
								people.getInt(people.getColumnIndex("presencestate")),
								people.getString(people.getColumnIndex("presencenote")), contact.getString(1) });
					}
					contact.close();
				}
			}
		} finally {
			// The people cursor is closed even if a lookup throws.
			people.close();
		}
		result.setNotificationUri(getContext().getContentResolver(), MessageDatabase.CONTENT_URI);
		// Registering the ForceLoadContentObserver makes a notification on that URI start a new
		// load.
		result.registerContentObserver(observer);
		return result;
	}
}
