/*
 * A popup sized to its content that holds the chat attachment menu; its contact entry is wired to
 * AttachmentContactListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public final class AttachmentPopup extends PopupWindow
{
    public AttachmentPopup(SendMessageActivity activity)
    {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.ims_attachment_popup, null);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside the popup and the back key dismiss it. On older platforms PopupWindow
        // needs a background drawable for this, which is why an empty BitmapDrawable is set.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        contentView.findViewById(R.id.attachment_contact).setOnClickListener(new AttachmentContactListener(this));
    }
}
