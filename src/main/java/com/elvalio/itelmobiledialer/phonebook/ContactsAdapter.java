/*
 * Cursor adapter for the all-contacts list. newView inflates a row and caches its child views in a
 * ContactRowHolder set as the tag. bindView fills that holder from the current cursor row, peeking
 * at the previous row to decide whether the letter header shows. The call-free icon depends on SIP
 * registration and the database, and presence comes from the fragment. Photo loading is skipped
 * while the list flings. The static presenceIcon mapping is also used by FavouritesFragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;
import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** The rows of the all-contacts list, with a letter header on the first row of each initial. */
final class ContactsAdapter extends android.support.v4.widget.CursorAdapter {
	final ContactsFragment fragment;

	ContactsAdapter(ContactsFragment fragment) {
		// Starts with no cursor and with auto-requery off.
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	/** 1 online, 2 busy, 3 away, anything else offline. */
	static int presenceIcon(int presenceState) {
		return presenceState == 1 ? android.R.drawable.presence_online : presenceState == 2 ? android.R.drawable.presence_busy
				: presenceState == 3 ? android.R.drawable.presence_away : android.R.drawable.presence_offline;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactRowHolder holder = (ContactRowHolder) view.getTag();
		String name = cursor.getString(cursor.getColumnIndex("display_name"));
		String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		int index = cursor.getPosition();

		// The initial is the first character upper-cased, so names bound here need at least one
		// character.
		String initial = name.substring(0, 1).toUpperCase();
		// The header shows only when the previous name does not start with this initial. The first
		// row has no previous row, so previous is "" and its header shows. After "anna", "Alex"
		// gets none, since "ANNA" starts with "A".
		String previous = cursor.moveToPrevious() ? cursor.getString(cursor.getColumnIndex("display_name")) : "";
		// Moving back to index is required, because the reads above and the adapter expect the
		// cursor on the row being bound.
		cursor.moveToPosition(index);
		holder.header.setText(initial);
		holder.header.setVisibility(previous.toUpperCase().startsWith(initial) ? View.GONE : View.VISIBLE);

		holder.nameView.setText(name);
		// The call-free icon is set only when SIP is registered and the lookup key is a
		// subscriber; otherwise the transparent drawable replaces it.
		holder.callFreeIcon.setImageResource(SIPProvider.registered
				&& DatabaseHelper.getInstance(context).isSubscriber(lookupKey) ? R.drawable.ic_phonebook_inaani
				: R.drawable.ic_phonebook_transparent);

		PresenceInfo presence = fragment.getPresence(id);
		// Rows are recycled, so visibility is set for both cases and never left from an earlier
		// contact.
		holder.presenceIcon.setVisibility(presence == null ? View.GONE : View.VISIBLE);
		if (presence != null) {
			holder.presenceIcon.setImageResource(presenceIcon(presence.presenceState));
		}

		// In SCROLL_STATE_FLING the photo lookup is skipped and the placeholder is set; a null
		// photo from loadPhotoByLookupKey gets the same placeholder.
		Bitmap photo = fragment.scrollListener.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_FLING ? null
				: ContactUtils.loadPhotoByLookupKey(context, lookupKey);
		if (photo != null) {
			holder.contactImage.setImageBitmap(photo);
		} else {
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}
		// A new listener is set on each bind because a recycled view may have shown another
		// contact.
		view.setOnClickListener(new ContactRowClickListener(fragment.selectedListener, name, id));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.phonebook_contact_row, parent, false);
		view.setBackgroundResource(R.drawable.phonebook_list_background_activated);
		ContactRowHolder holder = new ContactRowHolder();
		holder.header = (TextView) view.findViewById(R.id.header);
		holder.nameView = (TextView) view.findViewById(R.id.tvName);
		holder.callFreeIcon = (ImageView) view.findViewById(R.id.callfree);
		holder.presenceIcon = (ImageView) view.findViewById(R.id.presence);
		holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		// bindView casts this tag back, so every view it binds must come from here.
		view.setTag(holder);
		return view;
	}
}
