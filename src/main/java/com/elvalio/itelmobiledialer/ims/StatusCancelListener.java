/*
 * Dialog button handler that only cancels the dialog it belongs to.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

final class StatusCancelListener implements DialogInterface.OnClickListener
{
    StatusCancelListener(ImsStatusFragment fragment)
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
