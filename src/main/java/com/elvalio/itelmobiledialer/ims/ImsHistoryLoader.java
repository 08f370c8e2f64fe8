/*
 * Loads up to limit history rows off the main thread and reloads whenever
 * MessageDatabase.CONTENT_URI is notified.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

final class ImsHistoryLoader extends CursorLoader
{
    final int limit;
    // Made here: the observer's handler needs this thread's looper.
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    ImsHistoryLoader(Context context, int limit)
    {
        super(context);
        this.limit = limit;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = MessageDatabase.getInstance(getContext()).getHistory(limit);
        // Counting runs the query here in the background, not later on the main thread when the
        // list first reads the cursor.
        cursor.getCount();
        // The notification URI and the observer together trigger a forced reload when the database
        // signals a change.
        cursor.setNotificationUri(getContext().getContentResolver(), MessageDatabase.CONTENT_URI);
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
