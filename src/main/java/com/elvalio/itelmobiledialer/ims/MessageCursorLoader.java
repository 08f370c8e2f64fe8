/*
 * Loads the open chat's messages in the background, marking them read first, and reloads when
 * MessageDatabase.CONTENT_URI is notified. The row limit and the chat come from fields of
 * SendMessageActivity and its statics. cursorPosition is written back to the activity on the
 * loader thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/** The chat's latest currentPage x messageLimit messages, marked read; reloads on every change. */
final class MessageCursorLoader extends CursorLoader
{
    final SendMessageActivity activity;
    // Made here: the observer's handler needs this thread's looper.
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    MessageCursorLoader(Context context, SendMessageActivity activity)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Cursor loadInBackground() {
        MessageDatabase db = MessageDatabase.getInstance(getContext());
        // For example, page 3 with messageLimit 20 asks for up to 60 messages.
        int limit = activity.currentPage * activity.messageLimit;
        Cursor result;
        String groupId = SendMessageActivity.groupId;
        if (groupId != null) {
            // Marking read before the query means the returned rows already show read state.
            db.markGroupRead(groupId);
            result = db.getGroupMessages(groupId, limit);
        } else {
            // A missing remote number is queried as "" rather than null.
            String number = SendMessageActivity.remoteNumber == null ? "" : SendMessageActivity.remoteNumber;
            db.markRead(number);
            result = db.getMessages(number, limit);
        }
        // Rows beyond those of the earlier pages, never below 0: 55 rows at page 3 with a limit of
        // 20 give 55 - 40 = 15.
        activity.cursorPosition = Math.max(0, result.getCount() - (activity.currentPage - 1) * activity.messageLimit);
        result.setNotificationUri(getContext().getContentResolver(), MessageDatabase.CONTENT_URI);
        result.registerContentObserver(observer);
        return result;
    }
}
