/*
 * Click handler for the copy option of the message options popup. It puts the saved message text
 * on the clipboard, confirms with a short toast, then closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class OptionCopyListener implements View.OnClickListener
{
    final ImsOptionsPopup popup;

    OptionCopyListener(ImsOptionsPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text comes from the static savedText rather than from the popup, so it must be set
        // before this option is clicked.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.savedText));
        Toast.makeText(popup.context, R.string.copied, Toast.LENGTH_SHORT).show();
        popup.dismiss();
    }
}
