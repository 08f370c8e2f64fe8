/*
 * Pauses thumbnail loading during a fling, and loads one more page of older messages when the list
 * reaches its top.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

final class MessageListScrollListener implements AbsListView.OnScrollListener
{
    final SendMessageActivity activity;

    MessageListScrollListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.thumbLoader.setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaches setLoaded only when the first row is visible and the list has items. A total of
        // at least currentPage x messageLimit means the last page came back full: page 2 with 40
        // of 40 rows moves to page 3, while 35 rows stops.
        if (firstVisibleItem == 0 && totalItemCount > 0 && SendMessageActivity.setLoaded(activity)
                && totalItemCount >= activity.currentPage * activity.messageLimit) {
            activity.currentPage++;
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }
}
