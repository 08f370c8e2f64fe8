/*
 * Reacts to call log changes while nativeCall is of type 3. It finds the newest outgoing entry
 * dated at or after nativeCall.time and rewrites its number to nativeCall.number. The NativeCall
 * object is changed in place, so its holder sees the type drop to 0 after the rewrite.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.elvalio.itelmobiledialer.database.NativeCall;

/** Relabels the call log entry of a call-through's native call (nativeCall type 3) with the number called. */
public class CallLogObserver extends ContentObserver {
    private final Context context;
    private final NativeCall nativeCall;

    public CallLogObserver(Handler handler, Context context, NativeCall nativeCall) {
        super(handler);
        this.context = context;
        this.nativeCall = nativeCall;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (nativeCall.type != 3) {
            return;
        }
        // Sorted newest first, so the first row is the latest outgoing call since the native
        // call's time; only its _id is read.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls._ID },
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.DATE + ">=?",
                new String[] { String.valueOf(CallLog.Calls.OUTGOING_TYPE), String.valueOf(nativeCall.time) },
                CallLog.Calls.DATE + " DESC");
        // The provider may return null; nothing is changed then.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(CallLog.Calls.NUMBER, nativeCall.number);
                context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=?",
                        new String[] { cursor.getString(0) });
                // Resetting the type makes the check at the top skip every later change, so only
                // one entry is rewritten per call.
                nativeCall.type = 0;
            }
        } finally {
            cursor.close();
        }
    }
}
