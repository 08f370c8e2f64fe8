/*
 * Click handler for the sound button; it passes the activity and the clicked view to the static
 * togglePadFragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SoundButtonClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    SoundButtonClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.togglePadFragment(activity, view);
    }
}
