package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest extends ChatTestSupport {

    void fromService(String key, String value) {
        LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra(key, value));
        settle();
    }

    Intent pick(int option, String... numbers) {
        click(option);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IMSPeopleSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("groupname", "Team")
                .putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList(numbers))));
        settle();
        return started.intent;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    // J10
    @Test
    public void groupChat() {
        open(chat("1001"));
        pick(R.id.textViewAddPeople, "1002", "1003");
        open(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrayEquals(new String[] {"1002;1003;1001", "Team"}, sentArray("creategroup"));
        assertFalse(activity.messageInput.isEnabled());
        assertEquals("3 participants", text(R.id.number));

        db.addGroup("g1", "Team", "1002;1003;1001", 0);
        db.addGroupNotice("c0", "g1", "Group has been created");
        fromService("com.elvalio.itelmobiledialer.message.group_created", "g1");
        assertTrue(activity.messageInput.isEnabled());
        assertTrue(rowText(0).startsWith("Group has been created|"));

        activity.messageInput.setText("hi all");
        click(R.id.button_send);
        assertArrayEquals(new String[] {"g1", "hi all"}, sentArray("outgoinggroupmessage"));
        store("1002", "g1", "hello", 1, 200, "c2");
        assertEquals("1002", ((TextView) row(1).findViewById(R.id.message_sender)).getText());

        pick(R.id.textViewAddPeople, "1004");
        assertArrayEquals(new String[] {"g1", "1004"}, sentArray("addgroupmember"));
        assertEquals(3, pick(R.id.textViewRemovePeople, "1003").getStringArrayExtra("members").length);
        assertArrayEquals(new String[] {"g1", "1003"}, sentArray("removegroupmember"));

        click(R.id.textViewChangeGroupName);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Friends");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertArrayEquals(new String[] {"g1", "Friends"}, sentArray("changegroupname"));
        assertEquals("Friends", text(R.id.name));

        fromService("update_group_members", "1001;1002;1004;1005");
        assertEquals("4 participants", text(R.id.number));
        click(R.id.contact_info_bar);
        GroupMembersDialogFragment members = (GroupMembersDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(4, ((AlertDialog) members.getDialog()).getListView().getAdapter().getCount());
    }

    // Rights from the switch hide sending and removing; leaving tells the service.
    @Test
    public void groupRightsAndLeave() {
        db.addGroup("g2", "Board", "1001;1002", 0);
        open(new Intent(app, SendMessageActivity.class).putExtra("groupid", "g2")
                .putExtra("selectednumbers", new String[] {"1001", "1002"}));
        assertEquals("Board", text(R.id.name));
        db.updateGroup("g2", "Board", "1001;1002", 0, 1);
        fromService("update_group_info", "g2");
        assertEquals(View.GONE, shown(R.id.message_sending_layout));
        assertEquals(View.GONE, shown(R.id.textViewRemovePeople));
        fromService("group_joined", "Board");
        assertEquals(View.VISIBLE, shown(R.id.message_sending_layout));

        click(R.id.textViewLeaveChat);
        assertEquals("g2", sent.get(sent.size() - 1).getStringExtra("leavegroup"));
        assertTrue(activity.isFinishing());
    }
}
