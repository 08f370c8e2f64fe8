/*
 * Robolectric tests for the chats tab's history list, its own-status panel and the people picker,
 * each built over a freshly obtained message database. Tests store messages directly, build the
 * activity, then wait with settle until the list reaches a given count. Rows are read by selecting
 * and laying out the list so the wanted row exists as a child view. text joins several of a row's
 * fields with |, writing - for hidden ones. The status tests point the profile picture address at
 * a local file server and compare the uploaded bytes with what it received.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.*;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.FileServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The chats tab (history and own status) and the people picker. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * NOW is fixed once when the class loads, so the headers expected in a test match the stored
     * times.
     */
    static final long DAY = 24 * 3600 * 1000L, NOW = System.currentTimeMillis();
    MessageDatabase db;
    ImsTabActivity tab;
    ImsHistoryFragment history;
    ListView list;
    IMSPeopleSelectionActivity picker;
    ImsStatusFragment status;
    SharedPreferences prefs;

    /**
     * Drops the cached singleton, so getInstance builds a new instance for this test's application
     * instead of reusing one from an earlier test.
     */
    static MessageDatabase freshDatabase() {
        org.robolectric.util.ReflectionHelpers.setStaticField(MessageDatabase.class, "instance", null);
        return MessageDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    static void settle(BooleanSupplier done) {
        // Up to 500 rounds of idling plus a 10 ms pause, about 5 s in all, until done holds; work
        // on other threads gets time to post its results.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.concurrent.locks.LockSupport.parkNanos(10000000L);
        }
        // One last idle, even once done holds, runs anything posted during the final round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ListView list, int position) {
        // Selecting scrolls the row into range. The specs use the EXACTLY mode bit (1 << 30) with
        // a 1080x1920 size.
        list.setSelection(position);
        list.measure(1080 | 1 << 30, 1920 | 1 << 30);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(ListView list, int position, int... ids) {
        String text = "";
        for (int id : ids) {
            TextView view = (TextView) row(list, position).findViewById(id);
            // Hidden fields read as -, so an absent badge still shows in the expected string.
            text += "|" + (view.getVisibility() == View.VISIBLE ? view.getText() : "-");
        }
        // Drops the leading |.
        return text.substring(1);
    }

    void store(String number, String groupId, String content, int direction, long date, int status) {
        ChatMessage m = new ChatMessage();
        m.number = number; m.groupId = groupId; m.content = content; m.direction = direction;
        // Messages stored with status 404 count as read; every other status counts as unread.
        m.timestamp = date; m.status = status; m.read = status == 404 ? 1 : 0;
        if (groupId.isEmpty()) db.insertMessage(m); else db.insertGroupMessage(m);
    }

    void open(int rows) throws Exception {
        tab = Robolectric.buildActivity(ImsTabActivity.class).setup().get();
        history = (ImsHistoryFragment) tab.getSupportFragmentManager().findFragmentById(R.id.ims_history_fragment);
        list = history.listView;
        // Waits until the expected number of rows has loaded, then fails plainly if it never did.
        settle(() -> list.getCount() == rows);
        assertEquals(rows, list.getCount());
    }

    /** Day headers, group rows, file state, unread badges; a row opens its one-to-one or group chat. */
    @Test
    public void historyShowsConversationsAndOpensThem() throws Exception {
        db = freshDatabase();
        db.addGroup("g1", "Team", "1001;1002;1003", 0);
        // Four messages become three rows: the two from 1001 collapse into one conversation
        // showing the latest.
        store("1003", "", "[file]:/sdcard/a.jpg", 0, NOW - 3 * DAY, 404);
        store("1002", "g1", "see you", 1, NOW - DAY, 200);
        store("1001", "", "first", 1, NOW - 60000, 200);
        store("1001", "", "hi :)", 1, NOW, 200);
        open(3);
        int[] ids = {R.id.pcl_header, R.id.pcl_name, R.id.pcl_number, R.id.pcl_duration, R.id.notification};
        // The name field shows the number and the number field shows Unknown; pcl_duration holds
        // the last text, and the badge counts 2 unread.
        assertEquals("Today|1001|Unknown|hi :)|2", text(list, 0, ids));
        // The group row shows the group name, its member count and 1 unread message.
        assertEquals("Yesterday|Team|3 Participants|see you|1", text(list, 1, ids));
        // Older than yesterday gets a dated header; a failed file send shows as text and, being
        // read, has no badge.
        assertEquals(new SimpleDateFormat("dd, MMM yyyy").format(NOW - 3 * DAY) + "|1003|Unknown|File sending failed|-",
                text(list, 2, ids));

        row(list, 0).findViewById(R.id.pcl_content).performClick();
        Intent chat = shadowOf(tab).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName() + "1001", chat.getComponent().getClassName() + chat.getStringExtra("number"));
        // A group row opens the chat by group id and name, with no number, and the members split
        // from the stored list.
        row(list, 1).findViewById(R.id.pcl_content).performClick();
        chat = shadowOf(tab).getNextStartedActivity();
        assertEquals("g1|Team|null", chat.getStringExtra("groupid") + "|" + chat.getStringExtra("groupname") + "|"
                + chat.getStringExtra("number"));
        assertArrayEquals(new String[] {"1001", "1002", "1003"}, chat.getStringArrayExtra("selectednumbers"));
    }

    /** The next page loads at the last row; selection mode ticks (tap, box, reused view) and deletes. */
    @Test
    public void pagingAndSelectionMode() throws Exception {
        db = freshDatabase();
        db.addGroup("g1", "Team", "1001;1002", 0);
        store("1002", "g1", "group", 1, NOW, 200);
        // One group message plus 24 one-to-one messages make 25 rows, more than the first page of
        // 20.
        for (int i = 1; i < 25; i++) {
            store("" + (2000 + i), "", "m" + i, 0, NOW - i * 1000, 200);
        }
        open(20);
        // Laying out the last loaded row loads the next page.
        row(list, 19);
        settle(() -> list.getCount() == 25);
        assertEquals("m24", text(list, 24, R.id.pcl_duration));
        assertTrue(history.allLoaded);

        tab.findViewById(R.id.history_select).performClick();
        // In selection mode a row tap ticks the row instead of opening a chat, as the null started
        // activity below confirms.
        row(list, 0).findViewById(R.id.pcl_content).performClick();
        row(list, 2).findViewById(R.id.item_select).performClick();
        // Rebinding row 0's ticked view for position 1 (2001) must not carry the tick over.
        list.getAdapter().getView(1, row(list, 0), list);
        assertEquals("[g1] [2002]", history.selectedGroupIds + " " + history.selectedNumbers);
        assertNull(shadowOf(tab).getNextStartedActivity());

        // Deleting removes the group and 2002, leaving 23 rows and ending selection mode.
        tab.findViewById(R.id.history_delete).performClick();
        settle(() -> list.getCount() == 23);
        assertEquals("2001|2003", text(list, 0, R.id.pcl_name) + "|" + text(list, 1, R.id.pcl_name));
        assertFalse(history.selectionMode);
    }

    void openPicker(Intent intent) {
        db = freshDatabase();
        // States 1, 2, 3 and 0 for 1000 to 1003; the assertions below expect the online, busy,
        // away and offline icons in that order.
        int[] states = {1, 2, 3, 0};
        for (int i = 0; i < 4; i++) {
            db.updatePresence("100" + i, states[i], "note " + i);
        }
        ChatMessage unread = new ChatMessage();
        unread.number = "1002";
        unread.content = "hi";
        // One unread message from 1002 gives its row the badge 1.
        db.insertMessage(unread);
        picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, intent).setup().get();
        list = (ListView) picker.findViewById(R.id.people_list);
    }

    int state(int position) {
        return shadowOf(row(list, position).findViewById(R.id.state).getBackground()).getCreatedFromResId();
    }

    /** Presence, note, unread count; ticks survive view reuse and go back to the chat; the member picker. */
    @Test
    public void pickerShowsPresenceAndReturnsTheTickedNumbers() throws Exception {
        openPicker(new Intent());
        assertEquals(4, list.getCount());
        // Row 0 has no unread messages, so its badge reads -, while row 2 (1002) reads 1.
        assertEquals("1000|note 0|-/1", text(list, 0, R.id.name, R.id.status, R.id.notification) + "/"
                + text(list, 2, R.id.notification));
        assertArrayEquals(new int[] {android.R.drawable.presence_online, android.R.drawable.presence_busy,
                android.R.drawable.presence_away, android.R.drawable.presence_offline},
                new int[] {state(0), state(1), state(2), state(3)});

        // Ticks 1000, ticks and unticks 1003, then ticks 1002.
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
        // The result lists the ticked numbers in list order, together with the typed group name.
        assertEquals("[1000, 1002]", result.getStringArrayListExtra("selectednumbers").toString());
        assertEquals("Friends", result.getStringExtra("groupname"));

        // Removing people offers only the members, contacts or not.
        openPicker(new Intent().putExtra("members", new String[] {"1003", "5550"}));
        assertEquals(2, list.getCount());
        assertFalse(picker.findViewById(R.id.people_group_name).isShown());
        assertEquals("1003|note 3", text(list, 0, R.id.name, R.id.status));
        assertEquals("5550", text(list, 1, R.id.name));
        row(list, 1).performClick();
        picker.findViewById(R.id.people_done).performClick();
        assertEquals("[5550]", shadowOf(picker).getResultIntent().getStringArrayListExtra("selectednumbers").toString());
    }

    void openStatus(String pictureUrl) {
        freshDatabase();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // The saved username also names the uploaded picture, 1001.jpg.
        prefs.edit().putString("username", "1001").putString("presence_status", "away").commit();
        // An empty base address hides the upload button; the upload test sets the server's
        // address.
        SIPProvider.getStunInfo().profilePictureBaseUrl = pictureUrl;
        tab = Robolectric.buildActivity(ImsTabActivity.class).setup().get();
        status = (ImsStatusFragment) tab.getSupportFragmentManager().findFragmentById(R.id.ims_status_fragment);
    }

    /** The saved state shows; a chosen state and a note (cut at 500 characters) are saved. */
    @Test
    public void choosingStateAndNoteSavesAndPostsThem() throws Exception {
        openStatus("");
        assertTrue(((CheckedTextView) tab.findViewById(R.id.ims_status_away_chek)).isChecked());
        assertFalse(tab.findViewById(R.id.upload_image).isShown());

        // Choosing busy saves it, updates the label and unticks away.
        tab.findViewById(R.id.ims_status_busy_chek).performClick();
        assertEquals("busy", prefs.getString("presence_status", ""));
        assertEquals("Busy false", ((TextView) tab.findViewById(R.id.ims_status_current_state)).getText() + " "
                + ((CheckedTextView) tab.findViewById(R.id.ims_status_away_chek)).isChecked());

        tab.findViewById(R.id.ims_status_layout).performClick();
        // The note dialog gets 600 x characters; the saved note keeps 500.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(new String(new char[600]).replace('\0', 'x'));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted save before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, prefs.getString("presence_note", "").length());
    }

    /** A picked image is uploaded and shown. */
    @Test
    public void pickedPictureIsUploadedAndShown() throws Exception {
        FileServer server = new FileServer();
        openStatus(server.baseUrl() + "/pictures");
        tab.findViewById(R.id.upload_image).performClick();
        Intent chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
        // A path that does not resolve is refused; the camera's file goes.
        File cameraFile = new File(status.imageUri.getPath());
        // The prepared camera file is noted before any result arrives. -1 is RESULT_OK; a content
        // uri with no resolvable path is refused with a toast, and the unused camera file is
        // deleted.
        shadowOf(tab).receiveResult(chooser, -1, new Intent().setData(Uri.parse("content://none/1")));
        assertEquals(tab.getString(R.string.selected_file_path_could_not_be_resolved), ShadowToast.getTextOfLatestToast());
        assertFalse(cameraFile.exists());

        File picture = new File(tab.getCacheDir(), "me.png");
        // Copies a drawable from the project's resources to use as the picked image.
        Files.copy(Paths.get("src/main/res/drawable/pic_phonebook_no_image.png"), picture.toPath());
        tab.findViewById(R.id.upload_image).performClick();
        chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
        // Clears the image so the wait below sees the new one.
        status.ownerImage.setImageDrawable(null);
        shadowOf(tab).receiveResult(chooser, -1, new Intent().setData(Uri.fromFile(picture)));
        settle(() -> status.ownerImage.getDrawable() != null);
        assertNotNull(status.ownerImage.getDrawable());
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // The server received the same bytes under the user's name, and the same bytes are saved
        // as the local profile image.
        assertArrayEquals(bytes, server.file("/pictures/1001.jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(ContactImageLoader.getProfileImageFile(tab, null).toPath()));

        // A camera that answers with an empty intent has written the prepared file, which goes.
        tab.findViewById(R.id.upload_image).performClick();
        chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
        byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/active.png"));
        // Writes to the prepared camera file before answering with an intent that has no data.
        Files.write(Paths.get(status.imageUri.getPath()), photo);
        shadowOf(tab).receiveResult(chooser, -1, new Intent());
        settle(() -> Arrays.equals(photo, server.file("/pictures/1001.jpg")));
        assertArrayEquals(photo, server.file("/pictures/1001.jpg"));
        // A screen made anew while the chooser was open has no camera file to remove.
        status.imageUri = null;
        status.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(tab.getString(R.string.no_image_was_selected), ShadowToast.getTextOfLatestToast());
        // Stops the local server the test started.
        server.stop();
    }
}
