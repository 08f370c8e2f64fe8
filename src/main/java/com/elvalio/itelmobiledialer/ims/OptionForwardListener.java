package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class OptionForwardListener implements View.OnClickListener
{
    final ImsOptionsPopup popup;

    OptionForwardListener(ImsOptionsPopup popup)
    {
        this.popup = popup;
    }

    // The text waits in pendingCompose; the popup's dismiss listener, the chat screen, then lets
    // the user pick a contact and opens a chat with it composed.
    @Override
    public final void onClick(View view) {
        SendMessageActivity.pendingCompose = SendMessageActivity.savedText;
        SendMessageActivity.pendingContactPick = true;
        popup.dismiss();
    }
}
