package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.ims.ContactImageLoader;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads the own profile picture ("<base url>/<username>.jpg") into the saved profile picture. */
class ProfilePicDownloader implements Runnable {
    private final DialerService service;

    ProfilePicDownloader(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            download(SIPProvider.getSettings().profilePictureBaseUrl + "/" + service.getUsername() + ".jpg",
                    ContactImageLoader.getProfileImageFile(service, null));
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("uploadComplete"));
        } catch (IOException e) {
            Log.e("MobileDialer", "Profile picture download failed " + e);
        }
    }

    static void download(String url, File file) throws IOException {
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
