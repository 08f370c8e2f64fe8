/*
 * Runnable that, when run, selects the first row (index 0) of the activity's message list.
 */
package com.elvalio.itelmobiledialer.ims;


final class SamePageScroller implements Runnable
{
    final SendMessageActivity activity;

    SamePageScroller(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(0);
    }
}
