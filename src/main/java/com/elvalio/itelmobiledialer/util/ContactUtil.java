/*
 * Answers address-book questions through the content resolver. Names and photos are found by phone
 * number through the phone-lookup filter; numbers, photo and starred flag by contact id; and the
 * owner's photo from the profile. Single-value queries go through firstString, which closes the
 * cursor and gives null for a null cursor or no row. toUri then turns a missing string into a null
 * Uri.
 */
package com.elvalio.itelmobiledialer.util;

import java.io.InputStream;
import java.util.ArrayList;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

/** Look-ups in the device's address book. */
public class ContactUtil {

    /** The first column of the cursor's first row, or null; closes the cursor. */
    private static String firstString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row counts, so when several contacts share a number, the first one
            // the provider returns wins.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String lookupString(Context context, String number, String column) {
        // A null or empty number would give a filter URI without a number, so null is returned
        // without a query.
        if (number == null || number.length() == 0) {
            return null;
        }
        // Uri.encode keeps characters such as '+' and '#' from breaking the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return firstString(context.getContentResolver().query(uri, new String[] { column }, null, null, null));
    }

    private static Uri toUri(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    /** The name saved for the number, or null when no contact has it. */
    public static String getContactName(Context context, String number) {
        return lookupString(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    /** The photo of the contact that has the number, or null. */
    public static Uri getContactPhotoUri(Context context, String number) {
        return toUri(lookupString(context, number, ContactsContract.PhoneLookup.PHOTO_URI));
    }

    /** The photo of the contact that has the number, decoded, or null. */
    public static Bitmap getContactPhoto(Context context, String number) {
        Uri uri = getContactPhotoUri(context, number);
        if (uri == null) {
            return null;
        }
        try {
            // Any failure while opening or decoding the photo gives null instead of an exception.
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The photo of the device owner's own contact card, or null. */
    public static Uri getOwnerPhotoUri(Context context) {
        return toUri(firstString(context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[] { ContactsContract.Profile.PHOTO_URI }, null, null, null)));
    }

    /**
     * Collects every number of the contact in provider order. The list is empty if there are none
     * or the query gives no cursor.
     */
    public static ArrayList getPhoneNumbers(Context context, String contactId) {
        ArrayList numbers = new ArrayList();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
            cursor.close();
        }
        return numbers;
    }

    /**
     * Looks the photo up by contact id, where getContactPhotoUri looks it up by phone number.
     */
    public static Uri getPhotoUri(Context context, long contactId) {
        return toUri(firstString(context.getContentResolver().query(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                new String[] { ContactsContract.Contacts.PHOTO_URI }, null, null, null)));
    }

    public static boolean isFavourite(Context context, String contactId) {
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId),
                new String[] { ContactsContract.Contacts.STARRED }, null, null, null);
        try {
            // Only a STARRED value of exactly 1 counts. No row means not a favourite.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }
}
