package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/**
 * Loads the open chat's latest currentPage x messageLimit messages, oldest first, and marks them
 * read. It loads again whenever the message database changes. cursorPosition becomes the number
 * of rows the last page added.
 */
final class MessageCursorLoader extends AsyncTaskLoader<Cursor>
{
    final SendMessageActivity activity;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    Cursor cursor;

    MessageCursorLoader(Context context, SendMessageActivity activity)
    {
        super(context);
        this.activity = activity;
        getContext().getContentResolver().registerContentObserver(MessageDatabase.CONTENT_URI, true, observer);
    }

    @Override
    public final Cursor loadInBackground() {
        MessageDatabase db = MessageDatabase.getInstance(getContext());
        int limit = activity.currentPage * activity.messageLimit;
        Cursor result;
        String groupId = SendMessageActivity.groupId;
        if (groupId != null) {
            db.markGroupRead(groupId);
            result = db.getGroupMessages(groupId, limit);
        } else {
            String number = SendMessageActivity.remoteNumber == null ? "" : SendMessageActivity.remoteNumber;
            db.markRead(number);
            result = db.getMessages(number, limit);
        }
        activity.cursorPosition = Math.max(0, result.getCount() - (activity.currentPage - 1) * activity.messageLimit);
        return result;
    }

    @Override
    public final void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected final void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected final void onReset() {
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(observer);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
