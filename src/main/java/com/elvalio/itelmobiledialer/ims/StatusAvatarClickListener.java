/*
 * Click handler for the status avatar; it opens the image chooser through the fragment's static
 * openImageChooser.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class StatusAvatarClickListener implements View.OnClickListener
{
    final ImsStatusFragment fragment;

    StatusAvatarClickListener(ImsStatusFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ImsStatusFragment.openImageChooser(fragment);
    }
}
