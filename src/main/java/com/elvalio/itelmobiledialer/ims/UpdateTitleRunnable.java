/*
 * Runnable that sets the activity's title to a given string; a null title leaves the current title
 * unchanged.
 */
package com.elvalio.itelmobiledialer.ims;

final class UpdateTitleRunnable implements Runnable
{
    final SendMessageActivity activity;
    final String title;

    UpdateTitleRunnable(SendMessageActivity activity, String title)
    {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public final void run() {
        if (title != null) {
            activity.setTitle(title);
        }
    }
}
