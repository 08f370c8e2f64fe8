package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Puts the image to "<base url>/<username>.jpg" with the user's credentials (HTTP basic). */
final class ProfileUploadRunnable implements Runnable
{
    final Context context;
    final String baseUrl;
    final ImageView target;
    final String username;
    final String password;
    final String imagePath;

    ProfileUploadRunnable(Context context, String baseUrl, ImageView target, String username, String password,
            String imagePath)
    {
        this.context = context;
        this.baseUrl = baseUrl;
        this.target = target;
        this.username = username;
        this.password = password;
        this.imagePath = imagePath;
    }

    @Override
    public final void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + username + ".jpg")
                    .openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "image/jpeg");
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
            OutputStream out = connection.getOutputStream();
            copy(new FileInputStream(imagePath), out);
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                throw new IOException("upload answered " + code);
            }
            copy(new FileInputStream(imagePath),
                    new FileOutputStream(ContactImageLoader.getProfileImageFile(context, null)));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
        } catch (IOException e) {
            Log.e("MobileDialer", "Profile picture upload failed " + e);
            target.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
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
