// Stands in for the device's address book: the contacts provider at com.android.contacts.
package com.elvalio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class ContactsProviderStub extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, FILTER = 3, PHONES = 5, PHONE_LOOKUP = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT);
        MATCHER.addURI(a, "contacts/filter/*", FILTER);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    public static ContactsProviderStub install() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, norm TEXT)");
        // photo_id and photo_uri are always NULL and lookup is "key" plus the id; the system
        // provider stores real photos and lookup keys.
        db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, 'key' || _id AS lookup, NULL AS photo_id,"
                + " NULL AS photo_uri, starred, EXISTS (SELECT 1 FROM data WHERE"
                + " contact_id = raw._id) AS has_phone_number FROM raw");
        db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, data1, norm,"
                + " c.display_name AS display_name, c.lookup AS lookup, c.photo_uri AS photo_uri"
                + " FROM data JOIN contacts c ON c._id = contact_id");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, norm, display_name, photo_uri FROM phones");
        return true;
    }

    /** Adds a contact with its phone numbers; returns its id. */
    public long addContact(String name, boolean starred, String... numbers) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("starred", starred ? 1 : 0);
        long id = db.insert("raw", null, values);
        for (String number : numbers) {
            values = new ContentValues();
            values.put("contact_id", id);
            values.put("data1", number);
            values.put("norm", number.replaceAll("\\D", ""));
            db.insert("data", null, values);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = "contacts", where = null;
        String[] whereArgs = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                break;
            case CONTACT:
                where = "_id = ?";
                whereArgs = new String[] { uri.getLastPathSegment() };
                break;
            case FILTER:
                where = "display_name LIKE ? OR display_name LIKE ?";
                whereArgs = new String[] { uri.getLastPathSegment() + "%", "% " + uri.getLastPathSegment() + "%" };
                break;
            case PHONES:
                table = "phones";
                break;
            case PHONE_LOOKUP:
                table = "phone_lookup";
                where = "norm = ?";
                whereArgs = new String[] { uri.getLastPathSegment().replaceAll("\\D", "") };
                break;
            default:
                // Unmatched URIs give an empty cursor here, whereas the system provider throws for
                // an unknown URI.
                return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
        }
        if (sortOrder != null) {
            // LOCALIZED sorting is rewritten to NOCASE, so order is case-insensitive instead of
            // locale-aware.
            sortOrder = sortOrder.replace("LOCALIZED", "NOCASE");
        }
        Cursor cursor = db.query(table, projection, DatabaseUtils.concatenateWhere(selection, where),
                whereArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, whereArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The selection is ignored; only the raw row with the URI's id changes.
        int count = db.update("raw", values, "_id = ?", new String[] { String.valueOf(ContentUris.parseId(uri)) });
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts and deletes through the resolver throw here; contacts come only from addContact.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
