/*
 * Binds favourite contacts from a cursor into rows of the phonebook row layout, each showing the
 * name, a free-call icon and a photo, with its section header hidden. The free-call icon appears
 * only while SIP is registered and the contact's lookup key is a known subscriber. Photos are
 * cached by lookup key and are replaced by a placeholder while the list is flinging. Each row gets
 * a click listener that carries the name, contact id and cursor position.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.HashMap;

final class FavouriteAdapter extends
		android.support.v4.widget.CursorAdapter
{
	final FavouriteFragment fragment;
	/**
	 * Keys are lookup keys; a lookup that finds no photo stores null, so it is not repeated. No
	 * entry is removed in this class.
	 */
	private HashMap bitmapCache = null;

	public FavouriteAdapter(FavouriteFragment fragment)
	{
		// Starts with no cursor; the fragment supplies one later through swapCursor.
		super(fragment.getActivity(), null, true);
		this.fragment = fragment;
		bitmapCache = new HashMap();
	}

	@Override
	public final void bindView(View view,
			Context context, Cursor cursor)
	{
		ContactRowHolder holder = (ContactRowHolder) view.getTag();
		String name = cursor.getString(cursor.getColumnIndex("display_name"));
		String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
		Bitmap bitmap = null;
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		holder.nameView.setText(name);
		if (SIPProvider.registered && DatabaseHelper.getInstance(FavouriteFragment.appContext)
				.isSubscriber(lookupKey))
		{
			holder.callFreeIcon.setImageResource(R.drawable.ic_phonebook_inaani);
		}
		else
			holder.callFreeIcon
					.setImageResource(R.drawable.ic_phonebook_transparent);

		int index = cursor.getPosition();

		// containsKey is used rather than a null check so that cached misses are not loaded again.
		if (!bitmapCache.containsKey(lookupKey))
		{
			bitmap = ContactUtils.loadPhotoByLookupKey(fragment.getActivity(), lookupKey);
			bitmapCache.put(lookupKey, bitmap);

		}
		else
		{
			bitmap = (Bitmap) bitmapCache.get(lookupKey);
		}

		// During a fling, or when there is no photo, the placeholder image is shown instead of the
		// bitmap.
		if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && bitmap != null)
			holder.contactImage.setImageBitmap(bitmap);

		else
			holder.contactImage
					.setImageResource(R.drawable.pic_phonebook_no_image);

		view.setOnClickListener(new ContactRowClickListener(this,name,id,index));
	}

	@Override
	public final View newView(Context context,
			Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = fragment.getLayoutInflater(fragment.savedState);
		View view = inflater.inflate(R.layout.phonebook_contact_row, null);

		// From Honeycomb on, the activated background is used so a checked row in single-choice
		// mode is highlighted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			view.setBackgroundResource(R.drawable.phonebook_list_background_activated);
		}
		else
		{
			view.setBackgroundResource(R.drawable.phonebook_list_background);
		}

		ContactRowHolder holder = new ContactRowHolder();

		// Gets handles to individual view resources
		holder.nameView = (TextView) view.findViewById(R.id.tvName);
		holder.callFreeIcon = (ImageView) view.findViewById(R.id.callfree);
		holder.contactImage = (ImageView) view
				.findViewById(R.id.contact_image);

		// The row layout's header view is hidden on every favourite row.
		view.findViewById(R.id.header).setVisibility(View.GONE);
		view.setTag(holder);
		return view;
	}
}
