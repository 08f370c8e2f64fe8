/*
 * Runnable that fetches the user's own picture from the provisioned picture base URL, named after
 * the current username, into the own profile image file, which is the one for a null id. On
 * success only, it sends a local broadcast with action "uploadComplete"; a failed download sends
 * nothing.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.ims.ContactImageLoader;
import com.elvalio.itelmobiledialer.signalling.MessageSender;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Downloads the own profile picture ("<base url>/<username>.jpg") into the saved profile picture. */
class ProfilePicDownloader implements Runnable {
    private final DialerService service;

    ProfilePicDownloader(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (MessageSender.download(SIPProvider.getStunInfo().profilePictureBaseUrl + "/" + service.getUsername()
                + ".jpg", ContactImageLoader.getProfileImageFile(service, null))) {
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("uploadComplete"));
        }
    }
}
