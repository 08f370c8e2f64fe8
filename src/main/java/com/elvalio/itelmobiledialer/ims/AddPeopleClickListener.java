/*
 * Hides the chat options panel and opens the people picker for a result. The request code 1001 is
 * what the chat screen's result handling must check for.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

final class AddPeopleClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    AddPeopleClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.optionsLayout.setVisibility(View.GONE);
        activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class), 1001);
    }
}
