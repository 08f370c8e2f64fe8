package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class OptionDeleteListener implements View.OnClickListener
{
    final ImsOptionsPopup popup;

    OptionDeleteListener(ImsOptionsPopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        // The target message comes from static fields on SendMessageActivity: the group id or
        // savedText, together with savedDate. savedDate must be non-null before this click,
        // since it is unboxed here.
        if (SendMessageActivity.isGroup) {
            popup.messageDb.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.savedDate.longValue());
        } else {
            popup.messageDb.deleteMessage(SendMessageActivity.savedText, SendMessageActivity.savedDate.longValue());
        }
        Toast.makeText(popup.context, R.string.deleted, Toast.LENGTH_SHORT).show();
        popup.dismiss();
    }

}
