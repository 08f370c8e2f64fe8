package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ar;
import android.support.v4.app.av;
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

public final class ContactsFragment extends ar implements
		av
{

	private View rootView = null;
	ListView contactList = null;
	TextView scrollText = null;
	


	public static boolean ready = true;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver treeObserver = null;
	

	static float lastTouchY;
	static float touchY;
	static float touchStartY;
	static float touchOffset;

	private static boolean indexVisible = false;

	EditText searchText = null;
	private ImageButton addContactButton = null;
	View emptyView = null;
	private Handler handler = null;
	static Context appContext;
	GestureDetector gestureDetector;

	private ArrayList sections = null;
	private boolean firstLoad = true;
	Bundle savedState;
	
	OnContactSelectedListener selectedListener;
	
	OnContactClickedListener clickedListener;

	@Override
	public final android.support.v4.content.j a_(
			int loaderId)
	{
		if (loaderId == 0)
		{
			projection = new String[] { "_id", "display_name", "lookup",
					"photo_id" };

			Uri baseContentUri;

			if (searchText != null)
				searchQuery = searchText.getText().toString();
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

			return new android.support.v4.content.g(i(),
					baseContentUri, projection, selection, sortOrder);
		}
		else
		{
			return new PresenceLoader(this,
					i());
		}
	}

	private String[] projection;
	String searchQuery;
	ContactsAdapter adapter;

	HashMap contactMap = null;
	

	com.elvalio.itelmobiledialer.util.ScrollStateListener scrollListener;

	PresenceInfo getPresence(long contactId)
	{
		return (PresenceInfo) contactMap.get(contactId);
	}

	@Override
	public final View a(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appContext = inflater.getContext().getApplicationContext();
		rootView = inflater.inflate(
				R.layout.phonebook_contacts, container, false);
		return rootView;
	}

	@Override
	public final void c(Bundle savedInstanceState)
	{
		super.c(savedInstanceState);

		savedState = savedInstanceState;

		adapter = new ContactsAdapter(this);
		a(adapter);

		ready = true;

		handler = new Handler();

		mainWindow = (RelativeLayout) rootView
				.findViewById(R.id.main_window);

		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this,(byte) 0));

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
	public final void a(Bundle savedInstanceState)
	{
		super.a(savedInstanceState);
		savedState = savedInstanceState;
		
		if (savedInstanceState != null)
		{
			firstLoad = savedInstanceState.getBoolean("fisrtLoad");
		}
		s().a(0,this);

		contactMap = new HashMap();
		s().a(
				1,
				this);
	}

	@Override
	public final void w()
	{
		super.w();
		ready = true;
		mainWindow.requestFocus();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final void x()
	{
		super.x();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final void a(
			android.support.v4.content.j loader)
	{

		if (loader.j() == 0)
		{
			// Clears the cursor held by the adapter
			adapter.b(null);
		}
		else
		{
			contactMap.clear();
		}

	}

	@Override
	public final void a(
			android.support.v4.content.j loader, Object cursor)
	{
		Cursor mCursor = (Cursor) cursor;
		if (loader.j() == 0)
		{
			adapter.b(mCursor);
			if (i().a().a(R.id.showdetails_fragment) != null)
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
				sections = CustomLinearLayout.buildSections(mCursor,
						"display_name");
				sideIndex.setSections(sections);
				scrollText.setVisibility(View.GONE);
			}
		}
		else
		{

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

			}

		}

	}

	public final void c()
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

			Object[] os = (Object[]) sections.get(section);

			String text = (String) os[0];
			int position;

			scrollText.setVisibility(View.VISIBLE);

			handler.post(new SectionScrollRunnable(this,text));
			position = Integer.parseInt(os[1].toString());

			a().setSelection(position >= 0 ? position : 0);
		}
	}


	@Override
	public final void a(
			int requestCode, int resultCode, Intent data)
	{


		super.a(requestCode, resultCode, data);

	}

	private void setIndexVisible(boolean visible, boolean animate)
	{
		if (indexVisible != visible)
		{
			indexVisible = visible;
			if (visible)
			{
				if (animate)
				{
					emptyView
							.startAnimation(AnimationUtils.loadAnimation(i(),
									android.R.anim.fade_out));
					contactList
							.startAnimation(AnimationUtils.loadAnimation(i(),
									android.R.anim.fade_in));
				}
				emptyView.setVisibility(View.GONE);

				contactList.setVisibility(View.VISIBLE);

			}
			else
			{
				if (animate)
				{
					emptyView.startAnimation(AnimationUtils.loadAnimation(i(),
							android.R.anim.fade_in));

					contactList.startAnimation(AnimationUtils.loadAnimation(i(),
							android.R.anim.fade_out));
				}

				emptyView.setVisibility(View.VISIBLE);

				contactList.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final void c(boolean state)
	{
		setIndexVisible(state, true);
	}

	@Override
	public final void b()
	{
		setIndexVisible(true, false);
	}

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) i().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	@Override
	public final void a(Activity activity)
    {
        super.a(activity);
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
	public final void e()
	{
		super.e();
		if (i().a().a(R.id.showdetails_fragment) != null)
		{
			contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		try
        {
            clickedListener = (OnContactClickedListener)m();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException (m().toString() + " must implement OnContactClickedListener" );
        }
	};

	@Override
	public final void d(Bundle savedInstanceState)
	{
		super.d(savedInstanceState);

		savedInstanceState.putBoolean("fisrtLoad", firstLoad);
		if (i().a().a(R.id.showdetails_fragment) != null)
		{
			savedInstanceState.putInt("selectedItem", contactList.getCheckedItemPosition());
		}
		
	}

	public final void clearSelection()
	{
		contactList.setItemChecked(contactList.getCheckedItemPosition(), false);
	}
}
