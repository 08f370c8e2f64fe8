package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/** Closes the status note dialog and keeps the note as it was. */
final class StatusCancelListener implements DialogInterface.OnClickListener
{
    final ImsStatusFragment fragment;

    StatusCancelListener(ImsStatusFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
