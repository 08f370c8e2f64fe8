/*
 * Lists favourite contacts through a FavouriteAdapter fed by a single FavouriteLoader. The loader
 * is started in onCreate, the list and adapter are built in onCreateView, and each cursor the
 * loader delivers is swapped into the adapter. In the two-pane layout with a details fragment, the
 * list allows a single checked row whose position is saved as "selectedItem" and restored when a
 * fresh cursor arrives. Attaching requires the activity to implement OnContactSelectedListener,
 * and starting requires the parent fragment to implement OnContactClickedListener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public final class FavouriteFragment extends Fragment implements LoaderManager.LoaderCallbacks
{
	private ViewGroup rootView = null;
	OnContactSelectedListener selectedListener;
	OnContactClickedListener clickedListener;
	Bundle savedState = null;
	private FavouriteAdapter adapter = null;
	/**
	 * Static and set in onCreateView; FavouriteAdapter reads it to reach DatabaseHelper.
	 */
	static Context appContext = null;
	ListView favouriteList = null;
	com.elvalio.itelmobiledialer.util.ScrollStateListener scrollListener;

	@Override
	public final android.support.v4.content.Loader onCreateLoader(
			int loaderId, Bundle args)
	{

		// Every loader id gets a FavouriteLoader; only id 0 is started.
		return new FavouriteLoader(this,getActivity());
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appContext = inflater.getContext().getApplicationContext();
		rootView = (ViewGroup) inflater.inflate(
				R.layout.phonebook_show_favorite, container, false);
		favouriteList = (ListView) rootView.findViewById(R.id.favorite);

		// onLoadFinished and onLoaderReset both use the adapter, so it must be built here before
		// any results arrive.
		adapter = new FavouriteAdapter(this);
		// The scroll listener wraps the adapter, and the adapter reads its state to skip photos
		// while the list flings.
		scrollListener = new com.elvalio.itelmobiledialer.util.ScrollStateListener(adapter);
		
		favouriteList.setOnScrollListener(scrollListener);

		favouriteList.setAdapter(adapter);

		return rootView;

	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		Log.d("ShowFavoriteFragment", "In method onCreate");
		getLoaderManager().initLoader(0, null, this);
	};

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	};

	@Override
	public final void onStart()
	{
		super.onStart();
		// Single choice is enabled only when the details pane is present.
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
		{
			favouriteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		try
        {
            // A null parent fragment casts without error and leaves clickedListener null.
            clickedListener = (OnContactClickedListener)getParentFragment();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException (getParentFragment().toString() + " must implement OnContactClickedListener" );
        }
	};

	@Override
	public final void onResume()
	{
		super.onResume();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	@Override
	public final void onLoadFinished(
			android.support.v4.content.Loader loader, Object data)
	{
		Cursor mCursor = (Cursor) data;
		adapter.swapCursor(mCursor);
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
		{
			// A fresh cursor sits before its first row; only then, and only when no row is
			// checked, the saved position is re-checked.
			if (mCursor.isBeforeFirst())
			{
				if (favouriteList.getCheckedItemPosition() == -1 && savedState != null)
				{
					favouriteList.setItemChecked(savedState.getInt("selectedItem"), true);
				}
				Log.d("Jdoe", "Favourite fragment " + favouriteList.getCheckedItemPosition());
			}
		}
	}

	@Override
	public final void onLoaderReset(
			android.support.v4.content.Loader loader)
	{
		// The old cursor is detached so the adapter no longer uses it.
		adapter.swapCursor(null);

	}

	@Override
	public final void onActivityResult(
			int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	};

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
	public final void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Uses the same "selectedItem" key that onLoadFinished reads on restore.
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
		{
			savedInstanceState.putInt("selectedItem", favouriteList.getCheckedItemPosition());
		}
		
	}

	/**
	 * Unchecks whichever row is currently checked.
	 */
	public final void clearSelection()
	{
		favouriteList.setItemChecked(favouriteList.getCheckedItemPosition(), false);
	}
}
