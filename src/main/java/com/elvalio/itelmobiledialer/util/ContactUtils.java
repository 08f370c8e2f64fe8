/*
 * Loads contact photos as bitmaps, by lookup key or by contact id, by opening the provider's photo
 * stream. decode gives null when a contact has no photo and closes any stream it gets.
 */
package com.elvalio.itelmobiledialer.util;

import java.io.IOException;
import java.io.InputStream;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

/** Contact photos from the device's address book. */
public class ContactUtils {

    public static Bitmap loadPhotoByLookupKey(Context context, String lookupKey) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri));
    }

    public static Bitmap loadContactPhoto(Context context, long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // The true flag asks for the high-resolution photo when one exists, with the thumbnail as
        // fallback. The compat variant below asks only for the thumbnail.
        return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri, true));
    }

    public static Bitmap loadContactPhotoCompat(Context context, long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri));
    }

    private static Bitmap decode(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            // decodeStream gives null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing was left to read
            }
        }
    }
}
