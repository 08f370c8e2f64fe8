/*
 * Hides the chat options and opens a dialog prefilled with the current group name. OK hands the
 * edited field to GroupNameSaveListener, while Cancel closes the dialog with no change.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class ChangeGroupNameClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    ChangeGroupNameClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.optionsLayout.setVisibility(View.GONE);
        EditText nameInput = new EditText(activity);
        // A null group name leaves the field empty.
        nameInput.setText(activity.groupName);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.change_group_name)
                .setView(nameInput)
                .setPositiveButton(R.string.ok_button, new GroupNameSaveListener(activity, nameInput))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
