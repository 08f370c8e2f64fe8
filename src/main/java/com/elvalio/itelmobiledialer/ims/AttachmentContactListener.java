/*
 * Records a pending contact pick in a static flag on the chat screen, shared by all instances, and
 * then closes the attachment popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class AttachmentContactListener implements View.OnClickListener
{
    final AttachmentPopup popup;

    AttachmentContactListener(AttachmentPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.pendingContactPick = true;
        popup.dismiss();
    }
}
