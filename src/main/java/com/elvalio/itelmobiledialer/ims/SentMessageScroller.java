package com.elvalio.itelmobiledialer.ims;


final class SentMessageScroller implements Runnable
{
    final SendMessageActivity activity;

    SentMessageScroller(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    // After a send or an arrival the list shows its last row.
    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
