/*
 * Hands the fixed key of one file transfer option to the host activity's pickMedia.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MediaOptionClickListener implements View.OnClickListener
{
    final FileTransferFragment fragment;
    final int key;

    MediaOptionClickListener(FileTransferFragment fragment, int key)
    {
        this.fragment = fragment;
        this.key = key;
    }

    /**
     * The host must implement FileOptionListener, or the cast throws.
     */
    @Override
    public final void onClick(View view) {
        ((FileOptionListener) fragment.getActivity()).pickMedia(key);
    }
}
