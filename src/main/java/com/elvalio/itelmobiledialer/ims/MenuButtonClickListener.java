/*
 * Toggles the chat screen's options layout through the activity each time the menu button is
 * tapped.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MenuButtonClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    MenuButtonClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleOptionsLayout();
    }
}
