package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class OptionForwardListener implements View.OnClickListener
{
    final ImsOptionsPopup popup;

    OptionForwardListener(ImsOptionsPopup popup)
    {
        this.popup = popup;
    }

    // The popup's dismiss listener, the chat screen, then picks a contact to open a chat with the text.
    @Override
    public final void onClick(View view) {
        SendMessageActivity.pendingCompose = SendMessageActivity.savedText;
        SendMessageActivity.pendingContactPick = true;
        popup.dismiss();
    }
}
