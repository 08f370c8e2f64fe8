/*
 * List fragment for IM contacts, backed by a PresenceLoader. onCreate builds a SimpleCursorAdapter
 * without a cursor and starts loader 0. onLoadFinished swaps the loaded cursor in, and
 * onLoaderReset swaps it out. The fragment is its own ViewBinder, so the presence column becomes
 * an icon. A row click sends the contact's name and id to the host's showDetails.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** The IM page: the contacts of the address book that are IM subscribers, with their presence. */
public final class FavouritesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SimpleCursorAdapter.ViewBinder {
	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// display_name binds to the name view as text; presencestate goes to the presence image
		// through setViewValue.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.phonebook_contact_row, null,
				new String[] { "display_name", "presencestate" }, new int[] { R.id.tvName, R.id.presence }, 0);
		adapter.setViewBinder(this);
		setListAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int column) {
		// Returning false lets the adapter bind every other view its default way, here the name
		// text.
		if (view.getId() != R.id.presence) {
			return false;
		}
		((ImageView) view).setImageResource(ContactsAdapter.presenceIcon(cursor.getInt(column)));
		// Made visible on every bind; the row layout is the same one ContactsAdapter inflates and
		// hides this view in.
		view.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		Cursor cursor = (Cursor) adapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("name", cursor.getString(cursor.getColumnIndex("display_name")));
		// id is the adapter's row id, taken from the cursor's _id column, which PresenceLoader
		// fills with the address-book contact id. The host activity must implement
		// OnContactSelectedListener, or the cast below throws.
		bundle.putLong("_id", id);
		((OnContactSelectedListener) getActivity()).showDetails(bundle);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new PresenceLoader(this, getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor hands back the old cursor without closing it, leaving that to the loader.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
