package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;
import com.elvalio.stubs.ContactsProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends ChatTestSupport {

    // J9
    @Test
    public void oneToOneChat() {
        db.updatePresence("1001", 2, "busy");
        open(chat("100-1"));
        assertEquals("1001", ((TextView) activity.findViewById(R.id.name)).getText());
        assertEquals(android.R.drawable.presence_busy,
                shadowOf(((ImageView) activity.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());

        click(R.id.button_emoticon);
        ((GridView) activity.getSupportFragmentManager().findFragmentByTag("emopadfragment").getView())
                .performItemClick(null, 0, 0);
        activity.messageInput.append(" hi");
        click(R.id.button_send);
        assertArrayEquals(new String[] {"1001", ":) hi"}, sentArray("outgoingmessage"));

        store("1001", "", ":) hi", 0, -1, "c1");
        assertTrue(rowText(0).endsWith(app.getString(R.string.message_sending)));
        db.updateMessageStatus("1001", 200, "c1");
        settle();
        assertTrue(rowText(0).endsWith(app.getString(R.string.message_delivered)));
        CharSequence shown = ((TextView) row(0).findViewById(R.id.message_text)).getText();
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);

        store("1001", "", "hello back", 1, 200, "c2");
        store("1002", "", "other chat", 1, 200, "c3");
        assertTrue(rowText(1).startsWith("hello back|"));
        assertEquals(0, db.getUnreadCount("1001"));
        assertEquals(1, db.getUnreadCount("1002"));

        SIPProvider.registered = false;
        sent.clear();
        activity.messageInput.setText("later");
        click(R.id.button_send);
        assertNull(sentArray("outgoingmessage"));
        assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
    }

    // J11
    @Test
    public void fileTransfer() throws Exception {
        SIPProvider.getConfiguration().FILE_TRANSFER = true;
        open(chat("1001"));
        activity.messageInput.setText("x");
        assertEquals(View.VISIBLE, activity.sendButton.getVisibility());
        activity.messageInput.setText("");

        click(R.id.button_filetransfer);
        click(R.id.ft_file);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        File doc = new File(app.getFilesDir(), "notes.txt");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        settle();
        assertArrayEquals(new String[] {"1001", doc.getAbsolutePath()}, sentArray("outgoingfile"));

        click(R.id.button_sound);
        click(R.id.record_button);
        click(R.id.record_button);
        assertTrue(sentArray("outgoingfile")[1].endsWith(".amr"));

        File photo = new File(app.getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        store("1001", "", "[file]:" + photo.getAbsolutePath(), 1, 1000, "f1");
        assertEquals("photo.png|", rowText(0).substring(0, 10));
        assertTrue(rowText(0).endsWith(app.getString(R.string.ft_receiving_ongoing)));
        db.updateMessageStatus("1001", 200, "f1");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowText(0).endsWith(app.getString(R.string.ft_receiving_sucessful)) && activity.gridItemWidth
                        == ((ImageView) row(0).findViewById(R.id.message_image)).getDrawable().getIntrinsicWidth();
            }
        }, 3000));
        assertEquals(1, new File(app.getCacheDir(), "thumbs").list().length);
    }

    ImsOptionsPopup longPress(int position) {
        row(position).findViewById(R.id.message_bubble).performLongClick();
        return (ImsOptionsPopup) shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    // J12
    @Test
    public void messageOptions() {
        open(chat("1001"));
        store("1001", "", "first", 0, 200, "m1");
        store("1001", "", "second", 1, 200, "m2");

        longPress(0).copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(1).deleteButton.performClick();
        settle();
        assertEquals(1, activity.messageAdapter.getCount());
        assertEquals("first|", rowText(0).substring(0, 6));

        longPress(0).forwardButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        long bob = ContactsProviderStub.install().addContact("Bob", false, "+1 (002)");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob)));
        open(shadowOf(activity).getNextStartedActivity());
        assertEquals("1002", SendMessageActivity.remoteNumber);
        assertEquals("first", activity.messageInput.getText().toString());
    }

    // The top of a full page of 50 loads the older ones; the old first row stays in view.
    @Test
    public void olderPagesLoad() {
        for (int i = 0; i < 60; i++) {
            store("1001", "", "m" + i, 1, 200, "p" + i);
        }
        open(chat("1001"));
        assertEquals(50, activity.messageAdapter.getCount());
        row(0);
        while (activity.messageList.getFirstVisiblePosition() > 0) {
            activity.messageList.scrollListBy(-1000);
        }
        settle();
        assertEquals(60, activity.messageAdapter.getCount());
        assertEquals("m0", ((Cursor) activity.messageAdapter.getItem(0)).getString(2));
        assertEquals("m10|", rowText(10).substring(0, 4));
        assertEquals(10, activity.messageList.getFirstVisiblePosition());
    }

    // Only failed outgoing messages are resent; the store works again after closing twice.
    @Test
    public void storeRules() {
        store("1001", "", "in", 1, 404, "h1");
        store("1001", "", "out", 0, 404, "h2");
        store("1001", "", "ok", 0, 200, "h3");
        db.flush();
        db.close();
        db.close();
        Cursor failed = MessageDatabase.getInstance(app).getFailedMessages("1001");
        failed.moveToFirst();
        assertEquals("out/1", failed.getString(1) + "/" + failed.getCount());
        failed.close();
    }
}
