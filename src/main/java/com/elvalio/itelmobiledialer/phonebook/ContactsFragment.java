/*
 * Shows the device's contacts that have a non-empty name and a phone number, sorted by localized
 * display name and narrowed by the search box text. Two loaders run side by side: loader 0 yields
 * the contact cursor, which goes to the adapter and is used to build the alphabet side index, and
 * loader 1 yields presence rows that are cached in contactMap by contact id and read through
 * getPresence. Touches on the side index feed touchY, which jumpToTouchedSection turns into a
 * section and a list position. When a details pane is present, the list uses single choice and the
 * checked row is saved and restored across recreation.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The loader callbacks are raw, so onLoadFinished gets an Object and casts it to Cursor for both
 * loaders.
 */
public final class ContactsFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks
{

	private View rootView = null;
	ListView contactList = null;
	TextView scrollText = null;
	


	/**
	 * Static, so the flag is shared by every instance; it is set true on activity creation, resume
	 * and each contact load.
	 */
	public static boolean ready = true;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver treeObserver = null;
	

	/**
	 * jumpToTouchedSection reads touchY as a vertical offset inside the side index view.
	 */
	static float lastTouchY;
	static float touchY;
	static float touchStartY;
	static float touchOffset;

	private static boolean listVisible = false;

	EditText searchText = null;
	private ImageButton addContactButton = null;
	View emptyView = null;
	private Handler handler = null;
	static Context appContext;
	GestureDetector gestureDetector;

	/**
	 * Each entry is an Object[] whose slot 0 is the label text and slot 1 the list position; it is
	 * rebuilt on every contact load so it matches the current filtered list.
	 */
	private ArrayList sections = null;
	private boolean firstLoad = true;
	Bundle savedState;
	
	OnContactSelectedListener selectedListener;
	
	OnContactClickedListener clickedListener;

	@Override
	public final android.support.v4.content.Loader onCreateLoader(
			int loaderId, Bundle args)
	{
		// Id 0 builds the contact query; any other id gets a PresenceLoader.
		if (loaderId == 0)
		{
			projection = new String[] { "_id", "display_name", "lookup",
					"photo_id" };

			Uri baseContentUri;

			// onCreate starts this loader before onActivityCreated finds searchText, so the first
			// query has no filter; later restarts read the box's current text.
			if (searchText != null)
				searchQuery = searchText.getText().toString();
			// A null or empty query loads all contacts; otherwise the encoded text is appended to
			// the filter URI, so "Ann Lee" becomes the path segment "Ann%20Lee".
			if (searchQuery != null && !searchQuery.equals(""))
				baseContentUri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(searchQuery));
			else
				baseContentUri = ContactsContract.Contacts.CONTENT_URI;
			String selection = "((" + "display_name" + " NOTNULL) AND ("
					+ "has_phone_number" + "=1) AND (" + "display_name"
					+ " != '' ))";

			String sortOrder = "display_name COLLATE LOCALIZED ASC";

			return new android.support.v4.content.CursorLoader(getActivity(),
					baseContentUri, projection, selection, null, sortOrder);
		}
		else
		{
			return new PresenceLoader(this,
					getActivity());
		}
	}

	private String[] projection;
	String searchQuery;
	ContactsAdapter adapter;

	/**
	 * Keys are boxed Long values because onLoadFinished casts the int id to long, and
	 * getPresence's long argument also boxes to Long, so lookups match.
	 */
	HashMap contactMap = null;
	

	com.elvalio.itelmobiledialer.util.ScrollStateListener scrollListener;

	/**
	 * Returns null when no presence row exists for the id; contactMap only exists once onCreate
	 * has run.
	 */
	PresenceInfo getPresence(long contactId)
	{
		return (PresenceInfo) contactMap.get(contactId);
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The application context is kept statically so it outlives this fragment's view and
		// activity.
		appContext = inflater.getContext().getApplicationContext();
		rootView = inflater.inflate(
				R.layout.phonebook_contacts, container, false);
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		savedState = savedInstanceState;

		// The adapter is created here, and onLoadFinished and onLoaderReset both dereference it.
		adapter = new ContactsAdapter(this);
		setListAdapter(adapter);

		ready = true;

		handler = new Handler();

		mainWindow = (RelativeLayout) rootView
				.findViewById(R.id.main_window);

		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));

		addContactButton = (ImageButton) rootView
				.findViewById(R.id.add_contact);
		addContactButton.requestFocus();
		addContactButton.setOnClickListener(new AddContactClickListener(this));
		
		
		scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
		scrollText.setVisibility(View.INVISIBLE);

		treeObserver = mainWindow.getViewTreeObserver();
		treeObserver.addOnPreDrawListener(new PreDrawListener(this));
		contactList = (ListView) rootView
				.findViewById(android.R.id.list);
		scrollListener = new com.elvalio.itelmobiledialer.util.ScrollStateListener(adapter);
		
		contactList.setOnScrollListener(scrollListener);
		
		sideIndex = (CustomLinearLayout) rootView
				.findViewById(R.id.side_index);
		gestureDetector = new GestureDetector(appContext,
				new SideIndexGestureListener(this));

		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

		new GestureDetector(appContext, new ContactsGestureListener(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		
		if (savedInstanceState != null)
		{
			firstLoad = savedInstanceState.getBoolean("fisrtLoad");
		}
		// The contact loader starts before the map exists, but the presence loader may deliver at
		// once, so contactMap is created before loader 1 is started.
		getLoaderManager().initLoader(0, null, this);

		contactMap = new HashMap();
		getLoaderManager().initLoader(
				1, null,
				this);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		ready = true;
		mainWindow.requestFocus();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final void onLoaderReset(
			android.support.v4.content.Loader loader)
	{

		// Resetting the contact loader detaches the cursor from the adapter; resetting the
		// presence loader empties the cache.
		if (loader.getId() == 0)
		{
			// Clears the cursor held by the adapter
			adapter.swapCursor(null);
		}
		else
		{
			contactMap.clear();
		}

	}

	@Override
	public final void onLoadFinished(
			android.support.v4.content.Loader loader, Object cursor)
	{
		Cursor mCursor = (Cursor) cursor;
		if (loader.getId() == 0)
		{
			adapter.swapCursor(mCursor);
			// Only in the two-pane layout: a fresh cursor sits before its first row, and if
			// nothing is checked yet the saved "selectedItem" position is re-checked.
			if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
			{
				if (mCursor.isBeforeFirst())
				{
					if (firstLoad)
					{

						
						firstLoad = false;
					}
					if (contactList.getCheckedItemPosition() == -1 && savedState != null)
					{
						contactList.setItemChecked(savedState.getInt("selectedItem"),true);
					}
				}
			}
			ready = true;
			// mark contact list ready to be manipulated
			if (mCursor != null)
			{
				// Sections are rebuilt from the display_name column so the side index follows the
				// current filter.
				sections = CustomLinearLayout.buildSections(mCursor,
						"display_name");
				sideIndex.setSections(sections);
				scrollText.setVisibility(View.GONE);
			}
		}
		else
		{

			// Each presence row becomes a PresenceInfo keyed by its _id; a repeated id overwrites
			// the earlier entry, and ids missing from a new cursor keep their old entry.
			if (mCursor != null && mCursor.moveToFirst())
			{

				do
				{
					PresenceInfo presenceBean = new PresenceInfo();
					presenceBean.contactId = mCursor.getInt(mCursor
							.getColumnIndex("_id"));

					presenceBean.number = mCursor.getString(mCursor
							.getColumnIndex("number"));
					presenceBean.presenceState = mCursor.getInt(mCursor
							.getColumnIndex("presencestate"));
					presenceBean.presenceNote = mCursor.getString(mCursor
							.getColumnIndex("presencenote"));

					synchronized (contactMap)
					{
						contactMap.put((long) presenceBean.contactId, presenceBean);
					}
				}
				while (mCursor.moveToNext());

				// Rows already drawn show the new presence only when bound again.
				adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Splits the side index height evenly among sections: with height 520 and 26 sections each
	 * band is 20, so touchY 95 gives 4, touchY 600 gives 30 which clamps to 25, and touchY -25
	 * gives -1 which clamps to 0.
	 */
	public final void jumpToTouchedSection()
	{

		if (sections != null && sections.size() > 0)
		{

			double itemHeight = sideIndex.getHeight()
					/ (double) (sections.size());

			int itemPosition = (int) (touchY / itemHeight);
			if (itemPosition >= sections.size())
			{
				itemPosition = sections.size() - 1;
				Log
						.d("itemPosition converted", String
								.valueOf(itemPosition));
			}
			if (itemPosition < 0)
			{
				itemPosition = 0;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			int section = itemPosition;
			Log.d("Index Item Position", String.valueOf(section));

			// The position is parsed from slot 1's string form, so either an Integer or a String
			// works, and a negative position selects row 0.
			Object[] sectionEntry = (Object[]) sections.get(section);

			String text = (String) sectionEntry[0];
			int position;

			scrollText.setVisibility(View.VISIBLE);

			// Showing the label is posted to the handler, so it runs after the current touch
			// handling returns.
			handler.post(new SectionScrollRunnable(this,text));
			position = Integer.parseInt(sectionEntry[1].toString());

			getListView().setSelection(position >= 0 ? position : 0);
		}
	}


	@Override
	public final void onActivityResult(
			int requestCode, int resultCode, Intent data)
	{


		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Nothing happens when listVisible already equals the request; because listVisible is static,
	 * that state is shared with other instances.
	 */
	private void setListVisible(boolean visible, boolean animate)
	{
		if (listVisible != visible)
		{
			listVisible = visible;
			if (visible)
			{
				if (animate)
				{
					emptyView
							.startAnimation(AnimationUtils.loadAnimation(getActivity(),
									android.R.anim.fade_out));
					contactList
							.startAnimation(AnimationUtils.loadAnimation(getActivity(),
									android.R.anim.fade_in));
				}
				emptyView.setVisibility(View.GONE);

				contactList.setVisibility(View.VISIBLE);

			}
			else
			{
				if (animate)
				{
					emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_in));

					contactList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
							android.R.anim.fade_out));
				}

				emptyView.setVisibility(View.VISIBLE);

				contactList.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The base ListFragment show/hide is replaced by the crossfade between emptyView and the list.
	 */
	@Override
	public final void setListShown(boolean state)
	{
		setListVisible(state, true);
	}

	@Override
	public final void setListShownNoAnimation(boolean shown)
	{
		setListVisible(true, false);
	}

	/**
	 * The keyboard is closed using the search box's window token.
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	/**
	 * The host activity must implement OnContactSelectedListener, or attaching fails with a
	 * ClassCastException naming the activity.
	 */
	@Override
	public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            selectedListener = (OnContactSelectedListener)activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException (activity.toString() + " must implement OnContactSelectedListener" );
        }
    }
	
	@Override
	public final void onStart()
	{
		super.onStart();
		// Rows can be checked only when the details pane exists.
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
		{
			contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		try
        {
            // The parent fragment must implement OnContactClickedListener; a null parent casts
            // without error and leaves clickedListener null.
            clickedListener = (OnContactClickedListener)getParentFragment();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException (getParentFragment().toString() + " must implement OnContactClickedListener" );
        }
	};

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// "selectedItem" is written only in the two-pane layout, where onLoadFinished reads it
		// back.
		savedInstanceState.putBoolean("fisrtLoad", firstLoad);
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
		{
			savedInstanceState.putInt("selectedItem", contactList.getCheckedItemPosition());
		}
		
	}

	public final void clearSelection()
	{
		contactList.setItemChecked(contactList.getCheckedItemPosition(), false);
	}
}
