package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.av;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public final class FavouriteFragment extends Fragment implements av
{
	private ViewGroup rootView = null;
	OnContactSelectedListener selectedListener;
	OnContactClickedListener clickedListener;
	Bundle savedState = null;
	private FavouriteAdapter adapter = null;
	static Context appContext = null;
	ListView favouriteList = null;
	com.elvalio.itelmobiledialer.util.ScrollStateListener scrollListener;

	@Override
	public final android.support.v4.content.j a_(
			int loaderId)
	{

		return new FavouriteLoader(this,i());
	}

	@Override
	public final View a(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appContext = inflater.getContext().getApplicationContext();
		rootView = (ViewGroup) inflater.inflate(
				R.layout.phonebook_show_favorite, container, false);
		favouriteList = (ListView) rootView.findViewById(R.id.favorite);

		adapter = new FavouriteAdapter(this);
		scrollListener = new com.elvalio.itelmobiledialer.util.ScrollStateListener(adapter);
		
		favouriteList.setOnScrollListener(scrollListener);

		favouriteList.setAdapter(adapter);

		return rootView;

	}

	@Override
	public final void a(Bundle savedInstanceState)
	{
		super.a(savedInstanceState);
		savedState = savedInstanceState;
		Log.d("ShowFavoriteFragment", "In method onCreate");
		s().a(0, this);
	};

	@Override
	public final void c(Bundle savedInstanceState)
	{
		super.c(savedInstanceState);
	};

	@Override
	public final void e()
	{
		super.e();
		if (i().a().a(R.id.showdetails_fragment) != null)
		{
			favouriteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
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
	public final void w()
	{
		super.w();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public final void x()
	{
		super.x();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	@Override
	public final void a(
			android.support.v4.content.j loader, Object data)
	{
		Cursor mCursor = (Cursor) data;
		adapter.b(mCursor);
		if (i().a().a(R.id.showdetails_fragment) != null)
		{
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
	public final void a(
			android.support.v4.content.j loader)
	{
		adapter.b(null);

	}

	@Override
	public final void a(
			int requestCode, int resultCode, Intent data)
	{
		super.a(requestCode, resultCode, data);
	};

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
	public final void d(Bundle savedInstanceState)
	{
		super.d(savedInstanceState);

		if (i().a().a(R.id.showdetails_fragment) != null)
		{
			savedInstanceState.putInt("selectedItem", favouriteList.getCheckedItemPosition());
		}
		
	}

	public final void clearSelection()
	{
		favouriteList.setItemChecked(favouriteList.getCheckedItemPosition(), false);
	}
}
