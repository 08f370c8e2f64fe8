/*
 * Broadcast receiver that, on any intent, reloads the user's profile picture from the file given
 * by ContactImageLoader.getProfileImageFile and shows it in the status fragment's owner image.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

final class UploadCompleteReceiver extends BroadcastReceiver
{
    final ImsStatusFragment fragment;

    UploadCompleteReceiver(ImsStatusFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String path = ContactImageLoader.getProfileImageFile(fragment.getActivity(), null).getAbsolutePath();
        // The image is decoded to fit the view's current size. If decoding yields null, the old
        // image stays.
        Bitmap bitmap = ContactImageLoader.decodeSampledBitmap(path, fragment.ownerImage.getHeight(),
                fragment.ownerImage.getWidth());
        if (bitmap != null) {
            fragment.ownerImage.setImageBitmap(bitmap);
        }
    }
}
