/*
 * Click handler for the send button; it hands the activity to the static sendTextMessage.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SendButtonClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    SendButtonClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.sendTextMessage(activity);
    }
}
