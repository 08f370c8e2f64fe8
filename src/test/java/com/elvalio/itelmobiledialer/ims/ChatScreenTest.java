/*
 * Robolectric tests open the chat activity as the app would, feed it stored messages and service
 * broadcasts, and read back its views and the intents it sends toward the dialer service. Messages
 * are written straight into the shared message database, after which settle lets the screen's
 * loaders and the main looper catch up. Every opened activity controller is kept, so that
 * tearDown, or a later open after a finish, can take old screens through pause, stop and destroy.
 * Static flags on the provider and the activity are reset before each test because they outlive
 * it.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.*;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.ContactsProviderStub;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Opens chat screens as the app does and records what they send to DialerService. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * Every intent the screen broadcast to the dialer service, oldest first; sentArray reads it
     * from the end.
     */
    final List<Intent> sent = new ArrayList<>();
    /**
     * Every screen opened in the test, so each can be destroyed and stop listening before the next
     * test.
     */
    final List<ActivityController<SendMessageActivity>> opened = new ArrayList<>();
    Context app;
    MessageDatabase db;
    SendMessageActivity activity;
    final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent);
        }
    };

    @Before
    public void setUpChat() {
        app = RuntimeEnvironment.getApplication();
        // A shared singleton; tearDown closes it, and storeRules relies on getInstance working
        // again afterwards.
        db = MessageDatabase.getInstance(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // Each test starts registered and without file transfer; chatScreenRules and
        // recordingAndThumbnails change these values.
        SIPProvider.registered = true;
        SIPProvider.getStunInfo().FILE_TRANSFER = false;
        // These group fields are static on the activity and would otherwise carry a group chat
        // into the next test.
        SendMessageActivity.groupId = null;
        SendMessageActivity.isGroup = false;
    }

    // LocalBroadcastManager outlives a test: screens and recorder leave it.
    @After
    public void tearDownChat() {
        closeChats();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        db.close();
    }

    void closeChats() {
        for (ActivityController<SendMessageActivity> chat : opened) {
            // A screen that is already destroyed is skipped, so it is not taken through destroy
            // twice.
            if (!chat.get().isDestroyed()) {
                chat.pause().stop().destroy();
            }
        }
    }

    void open(Intent intent) {
        // A finished screen is cleaned up before the next one opens, as when forwarding starts a
        // new chat.
        if (activity != null && activity.isFinishing()) {
            closeChats();
        }
        opened.add(Robolectric.buildActivity(SendMessageActivity.class, intent).setup());
        activity = opened.get(opened.size() - 1).get();
        // Lets the first page of messages load before any assertion.
        settle();
    }

    Intent chat(String number) {
        return new Intent(app, SendMessageActivity.class).putExtra("number", number);
    }

    void settle() {
        // Gives settle a wall-clock deadline of 150 ms instead of a view condition, so the looper
        // keeps idling for that long.
        long end = System.currentTimeMillis() + 150;
        HistoryTest.settle(() -> System.currentTimeMillis() > end);
    }

    String[] sentArray(String key) {
        // Searches newest first, so a key sent twice yields its latest value. Returns null when
        // the screen never sent the key.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra(key)) {
                return sent.get(i).getStringArrayExtra(key);
            }
        }
        return null;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    // As DialerService stores an arrival (direction 1) or a send (0).
    void store(String number, String groupId, String text, int direction, int status, String callId) {
        ChatMessage message = new ChatMessage();
        message.number = number;
        message.groupId = groupId;
        message.content = text;
        message.direction = direction;
        message.status = status;
        message.callId = callId;
        message.timestamp = System.currentTimeMillis();
        // groupId must be non-null: empty stores a one-to-one message, anything else a group
        // message.
        if (groupId.length() == 0) {
            db.insertMessage(message);
        } else {
            db.insertGroupMessage(message);
        }
        // Before any screen is open there is nothing to refresh, so there is no wait.
        if (activity != null) {
            settle();
        }
    }

    View row(int position) {
        // Lays the list out in a 1500-pixel square so its rows exist as children. getChildAt
        // counts from the first visible row, hence the subtraction below.
        int size = View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY);
        activity.messageList.measure(size, size);
        activity.messageList.layout(0, 0, 1500, 1500);
        return activity.messageList.getChildAt(position - activity.messageList.getFirstVisiblePosition());
    }

    String rowText(int position) {
        View row = row(position);
        // Joins the message text and its info line with |, so row 10 below starts with m10|.
        return ((TextView) row.findViewById(R.id.message_text)).getText() + "|"
                + ((TextView) row.findViewById(R.id.message_info)).getText();
    }


    void fromService(String key, String value) {
        // Uses the message action rather than the one the recorder listens on, so these broadcasts
        // never appear in sent.
        LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra(key, value));
        settle();
    }

    Intent pick(int option, String... numbers) {
        click(option);
        // The option must start the people picker for a result; the reply carries the group name
        // Team and the picked numbers in the picker's own extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IMSPeopleSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("groupname", "Team")
                .putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList(numbers))));
        settle();
        // Returns the picker's launch intent so callers can check what it offered, such as the
        // members for removal.
        return started.intent;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    // Beyond the switch test: sender names, add, remove, rename, members; rights flags hide; leaving.
    @Test
    public void groupOptionsRightsAndLeave() {
        // The three members come both from the stored group row and from the selectednumbers
        // extra; the header shows the group name and member count.
        db.addGroup("g1", "Team", "1001;1002;1003", 0);
        open(new Intent(app, SendMessageActivity.class).putExtra("groupid", "g1")
                .putExtra("selectednumbers", new String[] {"1001", "1002", "1003"}));
        assertEquals("Team|3 participants", text(R.id.name) + "|" + text(R.id.number));
        store("1002", "g1", "hello", 1, 200, "c2");
        // An incoming group message shows its sender's number in the row.
        assertEquals("1002", ((TextView) row(0).findViewById(R.id.message_sender)).getText());

        pick(R.id.textViewAddPeople, "1004");
        assertArrayEquals(new String[] {"g1", "1004"}, sentArray("addgroupmember"));
        // The remove picker still gets three members, so the add request alone does not grow the
        // local list.
        assertEquals(3, pick(R.id.textViewRemovePeople, "1003").getStringArrayExtra("members").length);
        assertArrayEquals(new String[] {"g1", "1003"}, sentArray("removegroupmember"));

        click(R.id.textViewChangeGroupName);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Friends");
        // Confirming the rename sends the request and updates the header name at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertArrayEquals(new String[] {"g1", "Friends"}, sentArray("changegroupname"));
        assertEquals("Friends", text(R.id.name));

        // A member update from the service resets the count, here to four.
        fromService("update_group_members", "1001;1002;1004;1005");
        assertEquals("4 participants", text(R.id.number));
        click(R.id.contact_info_bar);
        GroupMembersDialogFragment members = (GroupMembersDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The members dialog lists one row per current member.
        assertEquals(4, ((AlertDialog) members.getDialog()).getListView().getAdapter().getCount());

        // With the last field set to 1, the reload after update_group_info hides the sending bar
        // and the add option; group_joined then brings the bar back.
        db.updateGroup("g1", "Friends", "1001;1002", 0, 1);
        fromService("update_group_info", "g1");
        assertEquals(View.GONE, shown(R.id.message_sending_layout));
        assertEquals(View.GONE, shown(R.id.textViewAddPeople));
        fromService("group_joined", "Friends");
        assertEquals(View.VISIBLE, shown(R.id.message_sending_layout));

        click(R.id.textViewLeaveChat);
        // Leaving sends the group id as the last intent and closes the screen.
        assertEquals("g1", sent.get(sent.size() - 1).getStringExtra("leavegroup"));
        assertTrue(activity.isFinishing());
    }


    // On the screen: presence, emoticons in and shown, another chat's arrival unread, the not-registered notice,
    // a delivery notice that lands after the screen has closed.
    @Test
    public void chatScreenRules() {
        // Presence is stored for 1001 while the chat opens on 100-1, so the dashes are dropped
        // before the lookup and the display.
        db.updatePresence("1001", 2, "busy");
        open(chat("100-1"));
        assertEquals("1001", ((TextView) activity.findViewById(R.id.name)).getText());
        assertEquals(android.R.drawable.presence_busy,
                shadowOf(((ImageView) activity.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());

        // Opens the emoticon pad; tapping its first cell puts :) into the input.
        click(R.id.button_emoticon);
        ((GridView) activity.getSupportFragmentManager().findFragmentByTag("emopadfragment").getView())
                .performItemClick(null, 0, 0);
        assertEquals(":)", activity.messageInput.getText().toString());
        store("1001", "", ":) hi", 1, 200, "c1");
        CharSequence shown = ((TextView) row(0).findViewById(R.id.message_text)).getText();
        // The :) in a stored message is drawn as exactly one ImageSpan.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
        store("1002", "", "other chat", 1, 200, "c2");
        // A message from another number, arriving while this chat is open, stays unread.
        assertEquals(1, db.getUnreadCount("1002"));

        SIPProvider.registered = false;
        click(R.id.button_send);
        // While unregistered, pressing send broadcasts nothing and shows a toast instead.
        assertNull(sentArray("outgoingmessage"));
        assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
        // LocalBroadcastManager delivers on the main looper, so this status is queued, the screen
        // is then destroyed, and settle delivers the status afterwards; the test requires only
        // that nothing throws.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("status_changed", 200));
        opened.get(0).pause().stop().destroy();
        settle();
    }

    // On the screen: send button follows the text, a recording goes, a received picture's thumbnail is cached.
    @Test
    public void recordingAndThumbnails() throws Exception {
        // Turns on file transfer for the recording and attachment paths below.
        SIPProvider.getStunInfo().FILE_TRANSFER = true;
        open(chat("1001"));
        activity.messageInput.setText("x");
        // Any text makes the send button visible.
        assertEquals(View.VISIBLE, activity.sendButton.getVisibility());
        activity.messageInput.setText("");

        click(R.id.button_sound);
        // The first record click starts recording and the second stops it. Stopping sends the
        // recording as an outgoing file whose path is element 1 of the extra.
        click(R.id.record_button);
        click(R.id.record_button);
        assertTrue(sentArray("outgoingfile")[1].endsWith(".amr"));

        // A sent camera photo stays when a later video capture is cancelled. The manifest's target keeps the
        // camera's file uri as it is.
        app.getApplicationInfo().targetSdkVersion = 34;
        // Registers a camera activity that answers both capture actions, so the photo and video
        // options can start it.
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The photo comes back OK and is sent; the video is then cancelled, and the earlier photo
        // file must still exist.
        for (int option : new int[] {R.id.ft_photo, R.id.ft_video}) {
            click(R.id.button_filetransfer);
            click(option);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    option == R.id.ft_photo ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        // The last outgoing file is still the photo, named with the JPEG_ prefix.
        assertTrue(new File(sentArray("outgoingfile")[1]).getName().startsWith("JPEG_"));
        assertTrue(new File(sentArray("outgoingfile")[1]).exists());

        File photo = new File(app.getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 400x300 PNG written to app storage gives the thumbnail path a real picture to read.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The [file]: prefix marks the content as a path; with status 1000 the row shows the
        // receiving-ongoing text.
        store("1001", "", "[file]:" + photo.getAbsolutePath(), 1, 1000, "f1");
        assertTrue(rowText(0).startsWith("photo.png|"));
        assertTrue(rowText(0).endsWith(app.getString(R.string.ft_receiving_ongoing)));
        // Moving to status 200 switches the row to received and loads a thumbnail whose drawable
        // width equals gridItemWidth.
        db.updateMessageStatus("1001", 200, "f1");
        BooleanSupplier shown = () -> rowText(0).endsWith(app.getString(R.string.ft_receiving_sucessful))
                && activity.gridItemWidth == ((ImageView) row(0).findViewById(R.id.message_image)).getDrawable().getIntrinsicWidth();
        HistoryTest.settle(shown);
        assertTrue(shown.getAsBoolean());
        // Exactly one thumbnail file is written to the cache's thumbs folder.
        assertEquals(1, new File(app.getCacheDir(), "thumbs").list().length);
    }

    ImsOptionsPopup longPress(int position) {
        // The long press shows an options popup, fetched as the application's latest popup window.
        row(position).findViewById(R.id.message_bubble).performLongClick();
        return (ImsOptionsPopup) shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    // Beyond copy: delete, and forward to a picked contact.
    @Test
    public void deleteAndForward() {
        open(chat("1001"));
        store("1001", "", "first", 0, 200, "m1");
        store("1001", "", "second", 1, 200, "m2");
        // Deleting row 1, the incoming second message, leaves one message.
        longPress(1).deleteButton.performClick();
        settle();
        assertEquals(1, activity.messageAdapter.getCount());

        longPress(0).forwardButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The contact is added after the picker opened; its number +1 (002) is reduced to 1002
        // when the forwarded chat opens.
        long bob = ContactsProviderStub.install().addContact("Bob", false, "+1 (002)");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob)));
        // The chat intent started for the picked contact becomes the next screen, with the
        // forwarded text in its input.
        open(shadowOf(activity).getNextStartedActivity());
        assertEquals("1002", SendMessageActivity.remoteNumber);
        assertEquals("first", activity.messageInput.getText().toString());
    }

    // The top of a full page of 50 loads the older ones; the old first row stays in view.
    @Test
    public void olderPagesLoad() {
        // Sixty stored messages are more than the first page of 50.
        for (int i = 0; i < 60; i++) {
            store("1001", "", "m" + i, 1, 200, "p" + i);
        }
        open(chat("1001"));
        assertEquals(50, activity.messageAdapter.getCount());
        // Lays the list out once so it has a first visible position before scrolling.
        row(0);
        while (activity.messageList.getFirstVisiblePosition() > 0) {
            // Scrolls until row 0 is in view; reaching the top loads the older page.
            activity.messageList.scrollListBy(-1000);
        }
        settle();
        assertEquals(60, activity.messageAdapter.getCount());
        // Column 2 of the adapter's cursor holds the text; the oldest message, m0, is now first.
        assertEquals("m0", ((Cursor) activity.messageAdapter.getItem(0)).getString(2));
        assertEquals("m10|", rowText(10).substring(0, 4));
        // Ten older rows were inserted above, so the old first row m10 is at position 10 and is
        // still the first one visible.
        assertEquals(10, activity.messageList.getFirstVisiblePosition());
    }

    // Only failed outgoing messages are resent; the store works again after closing twice.
    @Test
    public void storeRules() {
        // Only h2 is both outgoing and failed; h1 failed but was incoming, and h3 went through.
        store("1001", "", "in", 1, 404, "h1");
        store("1001", "", "out", 0, 404, "h2");
        store("1001", "", "ok", 0, 200, "h3");
        // Pending writes are flushed before closing. Closing twice must not throw, and getInstance
        // then reopens the store.
        db.flush();
        db.close();
        db.close();
        Cursor failed = MessageDatabase.getInstance(app).getFailedMessages("1001");
        failed.moveToFirst();
        // Column 1 is the text: one failed row, "out".
        assertEquals("out/1", failed.getString(1) + "/" + failed.getCount());
        failed.close();
    }
}
