/*
 * Switches the chat's compose controls as the user types: while the text field holds any
 * characters the send button shows and the sound button is hidden, and once it is emptied the
 * reverse holds. Only afterTextChanged acts; the other two callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class MessageTextWatcher implements TextWatcher
{
    final SendMessageActivity activity;

    MessageTextWatcher(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // GONE rather than INVISIBLE, so the hidden button takes up no room in the layout.
        if (text.length() > 0) {
            activity.sendButton.setVisibility(View.VISIBLE);
            activity.soundButton.setVisibility(View.GONE);
        } else {
            activity.sendButton.setVisibility(View.GONE);
            activity.soundButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
