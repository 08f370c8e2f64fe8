/*
 * Runnable that selects the last row of the message list, one below the adapter's count. With five
 * messages it selects index 4.
 */
package com.elvalio.itelmobiledialer.ims;


final class SentMessageScroller implements Runnable
{
    final SendMessageActivity activity;

    SentMessageScroller(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
