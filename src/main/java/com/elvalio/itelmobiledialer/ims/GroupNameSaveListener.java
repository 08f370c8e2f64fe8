/*
 * Handles the save button of the group name dialog: it trims the typed text and renames the group
 * through the activity only if something is left.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

final class GroupNameSaveListener implements DialogInterface.OnClickListener
{
    final SendMessageActivity activity;
    final EditText nameInput;

    GroupNameSaveListener(SendMessageActivity activity, EditText nameInput)
    {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        // An empty or all-space entry such as "   " is dropped, and the name stays as it was.
        if (name.length() > 0) {
            SendMessageActivity.changeGroupName(activity, name);
        }
    }
}
