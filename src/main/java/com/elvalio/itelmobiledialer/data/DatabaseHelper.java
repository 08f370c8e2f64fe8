/*
 * Decides whether an address book contact uses the IM service. Each phone number under the
 * contact's lookup key is normalized and looked up in MessageDatabase, and the first with a
 * non-zero status gives true. getInstance builds a new helper on each call.
 */
package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

/** Answers about the address book's contacts from the app's own database. */
public class DatabaseHelper {
    private final Context context;

    private DatabaseHelper(Context context) {
        this.context = context;
    }

    public static DatabaseHelper getInstance(Context context) {
        return new DatabaseHelper(context);
    }

    public boolean isSubscriber(String lookupKey) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?", new String[] { lookupKey }, null);
        // A null cursor and a contact with no numbers both give false.
        if (cursor == null) {
            return false;
        }
        try {
            MessageDatabase database = MessageDatabase.getInstance(context);
            while (cursor.moveToNext()) {
                // getStatus gives 0 for numbers missing from the contacts table. "(555) 123-4567"
                // is looked up as "5551234567".
                if (database.getStatus(database.normalizeNumber(cursor.getString(0))) != 0) {
                    return true;
                }
            }
            return false;
        } finally {
            // The finally block closes the cursor on both the early true and the final false.
            cursor.close();
        }
    }
}
