/*
 * Dialog button handler that copies the dialog's edited text into the status fragment's status
 * view, then calls postStatus.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

final class StatusSaveListener implements DialogInterface.OnClickListener
{
    final ImsStatusFragment fragment;
    final EditText editText;

    StatusSaveListener(ImsStatusFragment fragment, EditText editText)
    {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(editText.getText().toString());
        fragment.postStatus();
    }
}
