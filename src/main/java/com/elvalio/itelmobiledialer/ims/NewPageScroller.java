package com.elvalio.itelmobiledialer.ims;


final class NewPageScroller implements Runnable
{
    final SendMessageActivity activity;

    NewPageScroller(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    // Older rows were put on top: the row that was first stays in view.
    @Override
    public final void run() {
        activity.messageList.setSelection(activity.lastPosition);
    }
}
