/*
 * Shows the chat history through a loader whose row limit grows by PAGE_SIZE, and lets the user
 * tick rows and delete their conversations. The adapter reads the mode and selection fields,
 * HistoryCheckListener fills the two lists, and onClick deletes the selection and leaves selection
 * mode. The saved scroll position is re-applied after every load.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The chat history, pageLimit rows at a time; selection mode ticks rows to delete. */
public final class ImsHistoryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
    static final int PAGE_SIZE = 20;

    HashMap<String, String> nameCache;
    HashMap<String, Bitmap> imageCache;
    /**
     * Row index and pixel offset re-applied in onLoadFinished, so a reload with a bigger page
     * keeps the visible rows in place.
     */
    int scrollPosition;
    int scrollTop;
    ListView listView;
    boolean selectionMode;
    int pageLimit = PAGE_SIZE;
    /**
     * True once a load returns fewer rows than pageLimit.
     */
    boolean allLoaded;
    final ArrayList<String> selectedNumbers = new ArrayList<String>();
    final ArrayList<String> selectedGroupIds = new ArrayList<String>();
    Bundle savedState;
    private ImsHistoryAdapter adapter;
    private Button deleteButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        View rootView = inflater.inflate(R.layout.ims_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.history_list);
        listView.setEmptyView(rootView.findViewById(R.id.history_empty));
        adapter = new ImsHistoryAdapter(this);
        listView.setAdapter(adapter);
        rootView.findViewById(R.id.history_select).setOnClickListener(this);
        deleteButton = (Button) rootView.findViewById(R.id.history_delete);
        deleteButton.setOnClickListener(this);
        // Id 0 is the only loader used; initLoader reuses an existing loader when the view is
        // recreated.
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public final void onClick(View view) {
        // Deletes each selected conversation. The list reloads through the loader's content
        // observer if the database notifies its URI.
        if (view.getId() == R.id.history_delete) {
            MessageDatabase db = MessageDatabase.getInstance(getActivity());
            for (String number : selectedNumbers) {
                db.deleteConversation(number);
            }
            for (String groupId : selectedGroupIds) {
                db.deleteGroupConversation(groupId);
            }
        }
        // Only the select button, pressed while the mode is off, turns it on. The select button
        // pressed while on, or the delete button, turns it off and clears both lists.
        selectionMode = view.getId() == R.id.history_select && !selectionMode;
        if (!selectionMode) {
            selectedNumbers.clear();
            selectedGroupIds.clear();
        }
        deleteButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Rebinding every row lets each one pick up the new mode.
        adapter.notifyDataSetChanged();
    }

    // The adapter restarts the loader at the last row of a full page: take one page more.
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (adapter.getCount() >= pageLimit) {
            pageLimit += PAGE_SIZE;
        }
        return new ImsHistoryLoader(getActivity(), pageLimit);
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // For example, a limit of 40 that returns 33 rows means no older rows remain.
        allLoaded = cursor.getCount() < pageLimit;
        adapter.swapCursor(cursor);
        listView.setSelectionFromTop(scrollPosition, scrollTop);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // The loader closes its cursor after a reset, and swapCursor does not close the old
        // cursor, so the adapter must let go of it here.
        adapter.swapCursor(null);
    }
}
