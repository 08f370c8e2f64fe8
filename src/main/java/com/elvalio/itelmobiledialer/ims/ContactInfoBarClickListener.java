/*
 * When tapped in a group chat whose member numbers are known, opens the group members dialog for
 * them; in any other case the tap does nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ContactInfoBarClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    ContactInfoBarClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (SendMessageActivity.isGroup && activity.selectedNumbers != null) {
            SendMessageActivity.showGroupMembersDialog(activity, activity.selectedNumbers);
        }
    }
}
