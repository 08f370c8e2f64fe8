package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.*;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    static final long DAY = 24 * 3600 * 1000L, NOW = System.currentTimeMillis();
    MessageDatabase db;
    ImsTabActivity tab;
    ImsHistoryFragment history;
    ListView list;

    static MessageDatabase freshDatabase() {
        org.robolectric.util.ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
        return MessageDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The laid-out row; its texts, "-" when hidden. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        list.measure(1080 | 1 << 30, 1920 | 1 << 30);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(ListView list, int position, int... ids) {
        String text = "";
        for (int id : ids) {
            TextView view = (TextView) row(list, position).findViewById(id);
            text += "|" + (view.getVisibility() == View.VISIBLE ? view.getText() : "-");
        }
        return text.substring(1);
    }

    void store(String number, String groupId, String content, int direction, long date, int status) {
        ChatMessage m = new ChatMessage();
        m.number = number; m.groupId = groupId; m.content = content; m.direction = direction;
        m.timestamp = date; m.status = status; m.read = status == 404 ? 1 : 0;
        if (groupId.isEmpty()) db.insertMessage(m); else db.insertGroupMessage(m);
    }

    void open(int rows) throws Exception {
        tab = Robolectric.buildActivity(ImsTabActivity.class).setup().get();
        history = (ImsHistoryFragment) tab.getSupportFragmentManager().findFragmentById(R.id.ims_history_fragment);
        list = history.listView;
        settle(() -> list.getCount() == rows);
        assertEquals(rows, list.getCount());
    }

    /** J13: day headers, names, groups, last message or file state, unread badges; a row opens its chat. */
    @Test
    public void historyShowsConversationsAndOpensThem() throws Exception {
        db = freshDatabase();
        db.addGroup("g1", "Team", "1001;1002;1003", 0);
        store("1003", "", "[file]:/sdcard/a.jpg", 0, NOW - 3 * DAY, 404);
        store("1002", "g1", "see you", 1, NOW - DAY, 200);
        store("1001", "", "first", 1, NOW - 60000, 200);
        store("1001", "", "hi :)", 1, NOW, 200);
        open(3);
        int[] ids = {R.id.pcl_header, R.id.pcl_name, R.id.pcl_number, R.id.pcl_duration, R.id.notification};
        assertEquals("Today|1001|Unknown|hi :)|2", text(list, 0, ids));
        assertEquals("Yesterday|Team|3 Participants|see you|1", text(list, 1, ids));
        assertEquals(new SimpleDateFormat("dd, MMM yyyy").format(NOW - 3 * DAY) + "|1003|Unknown|File sending failed|-",
                text(list, 2, ids));

        row(list, 0).findViewById(R.id.pcl_content).performClick();
        Intent chat = shadowOf(tab).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName() + "1001", chat.getComponent().getClassName() + chat.getStringExtra("number"));
        row(list, 1).findViewById(R.id.pcl_content).performClick();
        chat = shadowOf(tab).getNextStartedActivity();
        assertEquals("g1|Team|null", chat.getStringExtra("groupid") + "|" + chat.getStringExtra("groupname") + "|"
                + chat.getStringExtra("number"));
        assertArrayEquals(new String[] {"1001", "1002", "1003"}, chat.getStringArrayExtra("selectednumbers"));

        store("1004", "", "new", 1, NOW + 1000, 200);
        settle(() -> list.getCount() == 4);
        assertEquals("1004", text(list, 0, R.id.pcl_name));
    }

    /** The next page loads at the last row; selection mode ticks (tap, box, reused view) and deletes. */
    @Test
    public void pagingAndSelectionMode() throws Exception {
        db = freshDatabase();
        db.addGroup("g1", "Team", "1001;1002", 0);
        store("1002", "g1", "group", 1, NOW, 200);
        for (int i = 1; i < 25; i++) {
            store("" + (2000 + i), "", "m" + i, 0, NOW - i * 1000, 200);
        }
        open(20);
        row(list, 19);
        settle(() -> list.getCount() == 25);
        assertEquals("m24", text(list, 24, R.id.pcl_duration));
        assertTrue(history.allLoaded);

        tab.findViewById(R.id.history_select).performClick();
        row(list, 0).findViewById(R.id.pcl_content).performClick();
        row(list, 2).findViewById(R.id.item_select).performClick();
        list.getAdapter().getView(1, row(list, 0), list);
        assertEquals("[g1] [2002]", history.selectedGroupIds + " " + history.selectedNumbers);
        assertNull(shadowOf(tab).getNextStartedActivity());

        tab.findViewById(R.id.history_delete).performClick();
        settle(() -> list.getCount() == 23);
        assertEquals("2001|2003", text(list, 0, R.id.pcl_name) + "|" + text(list, 1, R.id.pcl_name));
        assertFalse(history.selectionMode);
    }
}
