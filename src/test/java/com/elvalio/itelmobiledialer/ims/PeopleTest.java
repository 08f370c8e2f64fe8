package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.ims.HistoryTest.row;
import static com.elvalio.itelmobiledialer.ims.HistoryTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.*;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    IMSPeopleSelectionActivity picker;
    ListView list;

    void open(Intent intent) throws Exception {
        MessageDatabase db = HistoryTest.freshDatabase();
        int[] states = {1, 2, 3, 0};
        for (int i = 0; i < 4; i++) {
            db.updatePresence("100" + i, states[i], "note " + i);
        }
        ChatMessage unread = new ChatMessage();
        unread.number = "1002";
        unread.content = "hi";
        db.insertMessage(unread);
        picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, intent).setup().get();
        list = (ListView) picker.findViewById(R.id.people_list);
    }

    int state(int position) {
        return shadowOf(row(list, position).findViewById(R.id.state).getBackground()).getCreatedFromResId();
    }

    /** J14: presence, note, unread count; ticks survive view reuse and go back to the chat. */
    @Test
    public void pickerShowsPresenceAndReturnsTheTickedNumbers() throws Exception {
        open(new Intent());
        assertEquals(4, list.getCount());
        assertEquals("1000|note 0|-/1", text(list, 0, R.id.name, R.id.status, R.id.notification) + "/"
                + text(list, 2, R.id.notification));
        assertArrayEquals(new int[] {android.R.drawable.presence_online, android.R.drawable.presence_busy,
                android.R.drawable.presence_away, android.R.drawable.presence_offline},
                new int[] {state(0), state(1), state(2), state(3)});

        row(list, 0).performClick();
        row(list, 3).performClick();
        row(list, 3).performClick();
        row(list, 2).performClick();
        // The view of ticked row 0 is reused for unticked row 1.
        CheckBox box = (CheckBox) list.getAdapter().getView(1, row(list, 0), list).findViewById(R.id.checkBoxSelection);
        assertFalse(box.isChecked());
        ((EditText) picker.findViewById(R.id.people_group_name)).setText("Friends");
        picker.findViewById(R.id.people_done).performClick();

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("[1000, 1002]", result.getStringArrayListExtra("selectednumbers").toString());
        assertEquals("Friends", result.getStringExtra("groupname"));
    }

    /** Removing people offers only the members, contacts or not. */
    @Test
    public void memberPickerOffersOnlyTheMembers() throws Exception {
        open(new Intent().putExtra("members", new String[] {"1003", "5550"}));
        assertEquals(2, list.getCount());
        assertFalse(picker.findViewById(R.id.people_group_name).isShown());
        assertEquals("1003|note 3", text(list, 0, R.id.name, R.id.status));
        assertEquals("5550", text(list, 1, R.id.name));
        row(list, 1).performClick();
        picker.findViewById(R.id.people_done).performClick();
        assertEquals("[5550]", shadowOf(picker).getResultIntent().getStringArrayListExtra("selectednumbers").toString());
    }
}
