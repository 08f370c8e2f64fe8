/*
 * Passes a tap on the emoticon button, with the tapped view, to the activity's togglePadFragment,
 * the same call the file transfer button makes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class EmoticonButtonClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    EmoticonButtonClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePadFragment(activity, view);
    }
}
