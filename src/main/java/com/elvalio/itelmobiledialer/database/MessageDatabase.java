/*
 * Keeps one-to-one and group chat messages, IM groups, IM contacts with presence, and a top-up log
 * in one SQLite file. There is one shared instance per application context. Each method runs its
 * own statement on the writable database through db(). Writes to messages, groups and contacts
 * call changed() so observers of CONTENT_URI can reload; top-up writes and setGroupPicHash send no
 * notice. Methods returning a Cursor leave closing it to the caller, while single-value lookups
 * close their own and give a default for a missing row.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.elvalio.itelmobiledialer.util.ContactUtil;

/** The IM store; messagetype 0 outgoing, 1 incoming, 2 group notice. Writes notify CONTENT_URI. */
public class MessageDatabase extends SQLiteOpenHelper {

    /**
     * Used only as the key for notifyChange; anything that registers a ContentObserver on it is
     * called after writes.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.elvalio.itelmobiledialer.messagedatabase");

    /**
     * Shared by getMessages and getGroupMessages so both cursors have the same columns in the same
     * order, with groupid last.
     */
    private static final String MESSAGE_COLUMNS = "_id, number, messagecontent, messagetype, date, deliverystatus, read, callerid";

    private static MessageDatabase instance;
    private final Context context;
    private boolean open;

    private MessageDatabase(Context context) {
        super(context, "messages.db", null, 1);
        this.context = context;
    }

    public static synchronized MessageDatabase getInstance(Context context) {
        // Always built from the application context. A cached instance is replaced only when that
        // context differs, so callers passing different activities get the same object.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MessageDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // messagetype holds ChatMessage.direction; groupmessages repeats these columns and adds
        // groupid.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT,"
                + " messagetype INTEGER, date INTEGER, deliverystatus INTEGER, read INTEGER DEFAULT 0, callerid TEXT)");
        db.execSQL("CREATE TABLE groupmessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, number TEXT,"
                + " messagecontent TEXT, messagetype INTEGER, date INTEGER, deliverystatus INTEGER, read INTEGER DEFAULT 0,"
                + " callerid TEXT)");
        // groupid is UNIQUE, so addGroup's update-then-insert keeps one row per group. members is
        // a ';'-joined list; status, addflag and editflag start at 1 and pichash at "".
        db.execSQL("CREATE TABLE imgroups (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT UNIQUE, name TEXT,"
                + " members TEXT, type INTEGER, status INTEGER DEFAULT 1, addflag INTEGER DEFAULT 1,"
                + " editflag INTEGER DEFAULT 1, pichash TEXT DEFAULT '')");
        // number is UNIQUE; status starts at 4, offline by the getStatus codes.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT,"
                + " presencestate INTEGER DEFAULT 0, presencenote TEXT DEFAULT '', status INTEGER DEFAULT 4)");
        // _id has no AUTOINCREMENT because it holds the server's top-up id supplied by
        // addTopUpLog.
        db.execSQL("CREATE TABLE topuplog (_id INTEGER PRIMARY KEY, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized SQLiteDatabase db() {
        // Marks the database as in use so flush knows a connection exists. getWritableDatabase
        // opens it on first use and reuses it afterwards.
        open = true;
        return getWritableDatabase();
    }

    private void changed() {
        // A null observer means every registered observer is told, with none skipped.
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }

    private long longFor(String sql, String... args) {
        // Reads the first column of the first row; the COUNT(*) queries always return one row.
        return DatabaseUtils.longForQuery(db(), sql, args);
    }

    private int intFor(String sql, int missing, String arg) {
        String value = stringFor(sql, arg);
        // missing covers both a missing row and a NULL value. An unknown group gives 1 for
        // getGroupAddFlag; a non-numeric stored value makes parseInt throw.
        return value == null ? missing : Integer.parseInt(value);
    }

    private String stringFor(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            // getString gives null for SQL NULL as well, so null means either no row or a NULL
            // value.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        // Removes whitespace, hyphens, parentheses, slashes and dots while keeping '+' and digits,
        // so "+1 (555) 123-4567" becomes "+15551234567".
        return number.replaceAll("[\\s\\-()/.]", "");
    }

    public void addContact(String number) {
        // Inserts only a number not yet stored, named from the address book or, failing that, by
        // the number itself. The UNIQUE column also makes a duplicate insert return -1 rather than
        // add a row.
        if (longFor("SELECT COUNT(*) FROM contacts WHERE number=?", number) == 0) {
            ContentValues values = new ContentValues();
            values.put("number", number);
            String name = ContactUtil.getContactName(context, number);
            values.put("name", name == null ? number : name);
            db().insert("contacts", null, values);
            changed();
        }
    }

    public void updatePresence(String number, int state, String note) {
        // Ensures the row exists so the update below has something to change.
        addContact(number);
        ContentValues values = new ContentValues();
        values.put("presencestate", state);
        // status copies state only for 1 to 3; any other state, such as 0 or 5, stores 4, while
        // presencestate keeps the raw value.
        values.put("status", (state >= 1 && state <= 3) ? state : 4);
        values.put("presencenote", note == null ? "" : note);
        db().update("contacts", values, "number=?", new String[] { number });
        changed();
    }

    public int getPresence(String number) {
        // 0 for a null number or a number with no row.
        return number == null ? 0 : intFor("SELECT presencestate FROM contacts WHERE number=?", 0, number);
    }

    /** 1 online, 2 busy, 3 away, 4 offline; 0 for a number that is not an IM contact. */
    public int getStatus(String number) {
        return number == null ? 0 : intFor("SELECT status FROM contacts WHERE number=?", 0, number);
    }

    public Cursor getPeople() {
        // Sorted by name ignoring case, then by number.
        return db().rawQuery("SELECT _id, number, name, presencestate, presencenote FROM contacts"
                + " ORDER BY name COLLATE NOCASE, number", null);
    }

    public boolean hasGroup(String groupId) {
        return longFor("SELECT COUNT(*) FROM imgroups WHERE groupid=?", groupId) > 0;
    }

    public void addGroup(String groupId, String groupName, String groupMembers, int groupType) {
        ContentValues values = new ContentValues();
        values.put("name", groupName);
        values.put("members", groupMembers);
        values.put("type", groupType);
        // Type 0 groups get addflag 1, every other type 0.
        values.put("addflag", groupType == 0 ? 1 : 0);
        // Update first and insert only when no row matched. Re-adding a group refreshes name,
        // members, type and addflag, but leaves status, editflag and pichash as they were.
        if (db().update("imgroups", values, "groupid=?", new String[] { groupId }) == 0) {
            values.put("groupid", groupId);
            db().insert("imgroups", null, values);
        }
        changed();
    }

    /** status 0: no longer a member, nothing may be sent or edited; type 0: members may add and remove. */
    public void updateGroup(String groupId, String groupName, String groupMembers, int status, int groupType) {
        // The upsert makes sure the row exists. The second update then sets status, and status 0
        // also sets editflag 0.
        addGroup(groupId, groupName, groupMembers, groupType);
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("editflag", status == 0 ? 0 : 1);
        db().update("imgroups", values, "groupid=?", new String[] { groupId });
        changed();
    }

    public String getGroupName(String groupId) {
        return stringFor("SELECT name FROM imgroups WHERE groupid=?", groupId);
    }

    public String[] getGroupMembers(String groupId) {
        String members = stringFor("SELECT members FROM imgroups WHERE groupid=?", groupId);
        // An unknown group or an empty member list gives an empty array; "a;b" gives [a, b], and a
        // trailing ';' adds no empty entry.
        if (members == null || members.length() == 0) {
            return new String[0];
        }
        return members.split(";");
    }

    public int getGroupAddFlag(String groupId) {
        return intFor("SELECT addflag FROM imgroups WHERE groupid=?", 1, groupId);
    }

    public int getGroupEditFlag(String groupId) {
        return intFor("SELECT editflag FROM imgroups WHERE groupid=?", 1, groupId);
    }

    public String getGroupPicHash(String groupId) {
        String hash = stringFor("SELECT pichash FROM imgroups WHERE groupid=?", groupId);
        // "" for an unknown group as well as for a group with no picture hash.
        return hash == null ? "" : hash;
    }

    public void setGroupPicHash(String groupId, String hash) {
        ContentValues values = new ContentValues();
        values.put("pichash", hash);
        db().update("imgroups", values, "groupid=?", new String[] { groupId });
    }

    /**
     * groupid is left out here; insertGroupMessage adds it for the group table.
     */
    private ContentValues messageValues(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("number", message.number);
        values.put("messagecontent", message.content);
        values.put("messagetype", message.direction);
        values.put("date", message.timestamp);
        values.put("deliverystatus", message.status);
        values.put("read", message.read);
        values.put("callerid", message.callId);
        return values;
    }

    public void insertMessage(ChatMessage message) {
        db().insert("messages", null, messageValues(message));
        changed();
    }

    public void insertGroupMessage(ChatMessage message) {
        ContentValues values = messageValues(message);
        values.put("groupid", message.groupId);
        db().insert("groupmessages", null, values);
        changed();
    }

    public void addGroupNotice(String callId, String groupId, String text) {
        ChatMessage notice = new ChatMessage();
        notice.callId = callId;
        notice.groupId = groupId;
        notice.number = "";
        notice.content = text;
        // A notice has type 2, an empty number and delivered status, and is stored already read,
        // so it never counts as unread.
        notice.direction = 2;
        notice.status = 200;
        notice.read = 1;
        notice.timestamp = System.currentTimeMillis();
        insertGroupMessage(notice);
    }

    public void updateMessageStatus(String destination, int status, String callID) {
        ContentValues values = new ContentValues();
        values.put("deliverystatus", status);
        String[] args = new String[] { callID };
        // The call id alone selects the rows, in both tables. Every row with that id is updated,
        // and a notice is sent even if none matched.
        db().update("messages", values, "callerid=?", args);
        db().update("groupmessages", values, "callerid=?", args);
        changed();
    }

    public Cursor getFailedMessages(String callTo) {
        // Only outgoing (type 0) messages to callTo with status 404, oldest first; pending -1 and
        // delivered 200 rows are left out.
        return db().rawQuery("SELECT date, messagecontent, callerid FROM messages WHERE number=? AND messagetype=0"
                + " AND deliverystatus=404 ORDER BY date", new String[] { callTo });
    }

    /** One row per conversation (its latest message), newest first; groupid NULL for one-to-one. */
    public Cursor getHistory(int limit) {
        // For each number, and then each group, a correlated subquery keeps only the newest row,
        // with the larger _id winning a tie on date. UNION ALL merges both sets, and the final
        // ORDER BY and LIMIT apply to the merged rows. A group notice can be a group's latest row.
        return db().rawQuery("SELECT _id, number, messagecontent, messagetype, date, NULL AS groupid, deliverystatus"
                + " FROM messages m WHERE _id = (SELECT _id FROM messages WHERE number=m.number ORDER BY date DESC, _id DESC LIMIT 1)"
                + " UNION ALL SELECT _id, number, messagecontent, messagetype, date, groupid, deliverystatus"
                + " FROM groupmessages g WHERE _id = (SELECT _id FROM groupmessages WHERE groupid=g.groupid ORDER BY date DESC, _id DESC LIMIT 1)"
                + " ORDER BY date DESC LIMIT ?", new String[] { String.valueOf(limit) });
    }

    /** The latest limit messages, oldest first. */
    public Cursor getMessages(String number, int limit) {
        // The inner query takes the newest limit rows and the outer one puts them back oldest
        // first. With 50 stored and limit 20, the 20 most recent are returned, the oldest at
        // position 0.
        return db().rawQuery("SELECT * FROM (SELECT " + MESSAGE_COLUMNS + ", NULL AS groupid FROM messages WHERE number=?"
                + " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id", new String[] { number, String.valueOf(limit) });
    }

    public Cursor getGroupMessages(String groupId, int limit) {
        return db().rawQuery("SELECT * FROM (SELECT " + MESSAGE_COLUMNS + ", groupid FROM groupmessages WHERE groupid=?"
                + " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id", new String[] { groupId, String.valueOf(limit) });
    }

    public void markRead(String number) {
        markRead("messages", "number", number);
    }

    public void markGroupRead(String groupId) {
        markRead("groupmessages", "groupid", groupId);
    }

    private void markRead(String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // read=0 in the filter means only newly read rows are counted, so a repeat call with
        // nothing unread sends no notice.
        if (db().update(table, values, column + "=? AND read=0", new String[] { value }) > 0) {
            changed();
        }
    }

    public int getUnreadCount(String number) {
        return (int) longFor("SELECT COUNT(*) FROM messages WHERE number=? AND read=0", number);
    }

    public int getGroupUnreadCount(String groupId) {
        return (int) longFor("SELECT COUNT(*) FROM groupmessages WHERE groupid=? AND read=0", groupId);
    }

    public void deleteMessage(String text, long date) {
        // Removes every one-to-one message with exactly this text and date, whatever its
        // conversation.
        db().delete("messages", "messagecontent=? AND date=?", new String[] { text, String.valueOf(date) });
        changed();
    }

    public void deleteGroupMessage(String groupId, long date) {
        // Removes every message of the group stamped with this date.
        db().delete("groupmessages", "groupid=? AND date=?", new String[] { groupId, String.valueOf(date) });
        changed();
    }

    public void deleteConversation(String number) {
        db().delete("messages", "number=?", new String[] { number });
        changed();
    }

    public void deleteGroupConversation(String groupId) {
        db().delete("groupmessages", "groupid=?", new String[] { groupId });
        changed();
    }

    // top-up log: _id is the server's top-up id; status 1 success, 0 failure, else pending

    public void addTopUpLog(long id, String number, String amount, int status) {
        ContentValues values = new ContentValues();
        // The id is given explicitly; an id already present makes the insert fail and return -1.
        values.put("_id", id);
        values.put("number", number);
        values.put("amount", amount);
        values.put("status", status);
        // Insert time, which getTopUpLog sorts by.
        values.put("date", System.currentTimeMillis());
        db().insert("topuplog", null, values);
    }

    public void updateTopUpStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db().update("topuplog", values, "_id=?", new String[] { String.valueOf(id) });
    }

    public Cursor getTopUpLog() {
        return db().rawQuery("SELECT _id, number, amount, status, date FROM topuplog ORDER BY date DESC", null);
    }

    /** Writes the journal into the file; nothing once closed. */
    public synchronized void flush() {
        // After close, open is false, so flush does not reopen the database. rawQuery runs lazily,
        // so moveToFirst is what executes the checkpoint. Outside WAL journal mode SQLite treats
        // the checkpoint as a no-op.
        if (open) {
            Cursor cursor = getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
            cursor.moveToFirst();
            cursor.close();
        }
    }

    /** The next call opens it again. */
    @Override
    public synchronized void close() {
        // The next db() call sets open again and reopens the file through getWritableDatabase.
        open = false;
        super.close();
    }
}
