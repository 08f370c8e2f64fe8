package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/** Loads at most limit conversations and loads again whenever the message database changes. */
final class ImsHistoryLoader extends CursorLoader
{
    final int limit;
    // Made here, on the thread with a looper, as the observer's handler needs one.
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    ImsHistoryLoader(Context context, int limit)
    {
        super(context);
        this.limit = limit;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = MessageDatabase.getInstance(getContext()).getHistory(limit);
        cursor.getCount();
        cursor.setNotificationUri(getContext().getContentResolver(), MessageDatabase.CONTENT_URI);
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
