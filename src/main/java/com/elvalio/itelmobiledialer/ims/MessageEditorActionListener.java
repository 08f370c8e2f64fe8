/*
 * Sends the typed message when the keyboard's send action fires.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class MessageEditorActionListener implements TextView.OnEditorActionListener
{
    final SendMessageActivity activity;

    MessageEditorActionListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning true consumes the send action; other actions return false so their default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            SendMessageActivity.sendTextMessage(activity);
            return true;
        }
        return false;
    }
}
