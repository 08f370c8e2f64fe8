/*
 * Handles a tap on a history row. In selection mode it ticks the row; otherwise it opens
 * SendMessageActivity for that conversation.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class HistoryItemClickListener implements View.OnClickListener
{
    final ImsHistoryAdapter adapter;
    final String groupId;
    final String number;

    HistoryItemClickListener(ImsHistoryAdapter adapter, long rowId, String groupId, String number)
    {
        this.adapter = adapter;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.owner.selectionMode) {
            ((CheckBox) view.findViewById(R.id.item_select)).toggle();
            return;
        }
        Intent intent = new Intent(adapter.owner.getActivity(), SendMessageActivity.class);
        // A group row passes its id, plus the name and members read from the database at tap time;
        // a one-to-one row passes only its number.
        if (groupId != null) {
            MessageDatabase db = MessageDatabase.getInstance(adapter.owner.getActivity());
            intent.putExtra("groupid", groupId);
            intent.putExtra("groupname", db.getGroupName(groupId));
            intent.putExtra("selectednumbers", db.getGroupMembers(groupId));
        } else {
            intent.putExtra("number", number);
        }
        adapter.owner.startActivity(intent);
    }
}
