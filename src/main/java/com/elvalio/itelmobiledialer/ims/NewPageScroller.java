/*
 * Runnable that, when run, moves the message list's selection to the index kept in the activity's
 * lastPosition field.
 */
package com.elvalio.itelmobiledialer.ims;


final class NewPageScroller implements Runnable
{
    final SendMessageActivity activity;

    NewPageScroller(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.lastPosition);
    }
}
