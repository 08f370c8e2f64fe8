/*
 * Keeps the latest scroll state so other code can ask through getScrollState whether a fling is
 * running. It asks the adapter to rebind its rows as soon as a fling stops, whether the list comes
 * to rest or a touch catches it.
 */
package com.elvalio.itelmobiledialer.util;

import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;

/** Remembers how a contact list scrolls; rebinds the rows, photos and all, when a fling ends. */
public class ScrollStateListener implements AbsListView.OnScrollListener {
    private final CursorAdapter adapter;
    private int scrollState = SCROLL_STATE_IDLE;

    public ScrollStateListener(CursorAdapter adapter) {
        this.adapter = adapter;
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // The check runs before scrollState is overwritten; if the order were reversed, the old
        // state would be lost and the end of a fling would never be seen.
        boolean flingEnded = scrollState == SCROLL_STATE_FLING && state != SCROLL_STATE_FLING;
        scrollState = state;
        if (flingEnded) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
