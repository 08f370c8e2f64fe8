/*
 * Asks the dialer to leave the group in the static groupId, then closes the chat screen without
 * waiting for a reply.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class LeaveChatClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    LeaveChatClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.broadcastToDialer(activity, "leavegroup", SendMessageActivity.groupId);
        activity.finish();
    }
}
