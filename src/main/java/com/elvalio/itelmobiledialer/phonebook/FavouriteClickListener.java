/*
 * Toggles a contact's starred flag in the Contacts provider and then refreshes the details
 * screen's star. FragmentFavouriteClickListener shares the static toggle.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtil;

/** The star on the details screen: stars the contact or takes the star off. */
final class FavouriteClickListener implements View.OnClickListener {
	private final ShowDetailsActivity activity;

	FavouriteClickListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reads the current favourite state and writes its opposite: a favourite gets STARRED 0, any
	 * other contact gets 1. Only that contact's row is updated, via its id appended to the URI.
	 */
	static void toggle(Context context, Long contactId) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.STARRED, ContactUtil.isFavourite(context, "" + contactId) ? 0 : 1);
		context.getContentResolver().update(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), values, null, null);
	}

	@Override
	public void onClick(View view) {
		toggle(activity, activity.contactId);
		// Runs after the synchronous update, so the icon shows the new value.
		activity.updateFavouriteIcon();
	}
}
