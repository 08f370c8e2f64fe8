/*
 * On a long press, stores the message's text and date in static fields of SendMessageActivity,
 * then shows the options popup below the bubble, with the activity as its dismiss listener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MessageLongClickListener implements View.OnLongClickListener
{
    final SendMessageActivity activity;
    final String text;
    final long date;

    MessageLongClickListener(SendMessageActivity activity, String text, long date)
    {
        this.activity = activity;
        this.text = text;
        this.date = date;
    }

    @Override
    public final boolean onLongClick(View view) {
        SendMessageActivity.savedText = text;
        SendMessageActivity.savedDate = date;
        ImsOptionsPopup popup = new ImsOptionsPopup(activity);
        popup.setOnDismissListener(activity);
        popup.showAsDropDown(view);
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
