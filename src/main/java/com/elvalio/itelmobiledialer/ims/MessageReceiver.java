/*
 * Applies broadcast extras to the open chat screen, each checked in turn so that one intent can
 * carry several. An exit request finishes the screen first, and only presence changes reach a
 * one-to-one chat. Group extras update the static groupId and the activity's member list, name,
 * loader and the visibility of its input views.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

/** What DialerService (and the screen itself) broadcasts on com.elvalio.itelmobiledialer.messageintent. */
final class MessageReceiver extends BroadcastReceiver
{
    final SendMessageActivity activity;

    MessageReceiver(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MessageDatabase db = activity.dialerContacts;
        // Exit ends handling here, and any other extras in the same intent are ignored.
        if (intent.hasExtra("exit")) {
            activity.finish();
            return;
        }
        if (intent.hasExtra("changestatus") && !SendMessageActivity.isGroup) {
            int status = db.getStatus(SendMessageActivity.remoteNumber);
            int[] icons = { android.R.drawable.presence_online, android.R.drawable.presence_busy,
                    android.R.drawable.presence_away, android.R.drawable.presence_offline };
            // Statuses 1 to 4 map to online, busy, away and offline, so 3 shows away; any other
            // value leaves the icon as it is.
            if (status >= 1 && status <= 4) {
                activity.presenceIcon.setImageResource(icons[status - 1]);
            }
        }
        // Everything below concerns groups, so a one-to-one chat stops here.
        if (!SendMessageActivity.isGroup) {
            return;
        }
        String groupCreated = intent.getStringExtra("com.elvalio.itelmobiledialer.message.group_created");
        // A one-to-one chat that became this group is finishing: the new group screen takes it.
        if (groupCreated != null && SendMessageActivity.groupId == null && !activity.isFinishing()) {
            SendMessageActivity.groupId = groupCreated;
            // The chat takes the new group's id, members and messages, and its input is enabled
            // again.
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint("");
            activity.selectedNumbers = db.getGroupMembers(groupCreated);
            activity.refreshGroupMembers();
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
        if (intent.hasExtra("update_group_members")) {
            String members = intent.getStringExtra("update_group_members");
            // "".split(";") would give one empty member, so an empty string becomes an empty
            // array; "a;b" gives two members.
            activity.selectedNumbers = members.length() == 0 ? new String[0] : members.split(";");
            activity.refreshGroupMembers();
        }
        if (intent.hasExtra("update_group_name")) {
            activity.groupName = intent.getStringExtra("update_group_name");
            activity.nameView.setText(activity.groupName);
        }
        String info = intent.getStringExtra("update_group_info");
        // Applies only when the info is for the group shown, and then reloads its name and members
        // from the database.
        if (info != null && info.equals(SendMessageActivity.groupId)) {
            activity.groupName = db.getGroupName(info);
            activity.nameView.setText(activity.groupName);
            activity.selectedNumbers = db.getGroupMembers(info);
            activity.refreshGroupMembers();
            // An edit flag of 1 shows the sending controls; any other value hides both the menu
            // button and the sending layout.
            if (db.getGroupEditFlag(info) == 1) {
                SendMessageActivity.showMessageSendingLayout(activity);
            } else {
                activity.menuButton.setVisibility(View.GONE);
                activity.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
            }
            // The add-people view is shown only when the add flag is 1.
            activity.findViewById(R.id.textViewAddPeople)
                    .setVisibility(db.getGroupAddFlag(info) == 1 ? View.VISIBLE : View.GONE);
        }
        if (intent.hasExtra("group_left")) {
            activity.menuButton.setVisibility(View.GONE);
            activity.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }
        if (intent.hasExtra("group_joined")) {
            SendMessageActivity.showMessageSendingLayout(activity);
        }
    }
}
