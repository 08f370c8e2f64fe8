/*
 * Sets the chat screen's active indicator to the image resource given at construction. Because it
 * touches a view, it has to run on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ActiveIndicatorRunnable implements Runnable
{
    final SendMessageActivity activity;
    final int resId;

    ActiveIndicatorRunnable(SendMessageActivity activity, int resId)
    {
        this.activity = activity;
        this.resId = resId;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.active_indicator)).setImageResource(resId);
    }
}
