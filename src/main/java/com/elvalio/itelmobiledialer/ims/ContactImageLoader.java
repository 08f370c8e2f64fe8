/*
 * Loads contact and profile pictures and uploads the user's own picture. loadImage keeps one
 * bitmap per number in memory, including a null result for numbers without a photo.
 * uploadProfilePicture runs on a background thread and, after a successful upload, broadcasts
 * "uploadComplete". Failures end in a short toast posted through the target view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.MessageSender;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public final class ContactImageLoader
{
    private final Context context;
    /**
     * Never evicted: it grows by one entry per distinct number for the loader's lifetime.
     */
    private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public ContactImageLoader(Context context)
    {
        this.context = context;
    }

    public static Bitmap loadContactBitmap(Context context, String number, int width, int height)
    {
        Bitmap photo = ContactUtil.getContactPhoto(context, number);
        // Photos that already fit the box are returned as they are; only larger ones are scaled.
        if (photo == null || (photo.getWidth() <= width && photo.getHeight() <= height)) {
            return photo;
        }
        // The smaller ratio keeps the aspect ratio: 192x144 into 96x96 scales by 0.5, giving
        // 96x72. Math.max keeps each side at least 1 pixel.
        float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
        return Bitmap.createScaledBitmap(photo, Math.max(1, (int) (photo.getWidth() * scale)),
                Math.max(1, (int) (photo.getHeight() * scale)), true);
    }

    /** Sampled down while at least reqHeight x reqWidth (0: no limit); null when no image. */
    public static Bitmap decodeSampledBitmap(String path, int reqHeight, int reqWidth)
    {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image's dimensions into outWidth and outHeight, without
        // decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0) {
            // Doubles the factor while the next halving still meets both minimums. For example, a
            // 4000x3000 image requested at 1000x1000 gets a factor of 2 (2000x1500), because 4
            // would give 1000x750.
            while (options.outHeight / (options.inSampleSize * 2) >= reqHeight
                    && options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** number null: the user's own picture. */
    public static File getProfileImageFile(Context context, String number)
    {
        return new File(context.getFilesDir(), (number == null ? "profile" : number) + ".jpg");
    }

    public final void loadImage(String number, ImageView target, boolean forceReload)
    {
        // Uses containsKey rather than a null check, so a cached null (no photo) is not looked up
        // again.
        if (forceReload || !cache.containsKey(number)) {
            cache.put(number, loadContactBitmap(context, number, 96, 96));
        }
        Bitmap bitmap = cache.get(number);
        if (bitmap == null) {
            target.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            target.setImageBitmap(bitmap);
        }
    }

    /** PUTs the image to "<base url>/<username>.jpg" off the UI thread; on success it is the saved profile picture. */
    public final void uploadProfilePicture(final String baseUrl, final ImageView target, final String username,
            final String password, final String imagePath)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + username + ".jpg")
                            .openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("PUT");
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                    // HTTP Basic authentication: the username and password are joined by a colon,
                    // encoded as UTF-8, then Base64 without line breaks.
                    connection.setRequestProperty("Authorization", "Basic "
                            + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
                    MessageSender.copy(new FileInputStream(imagePath), connection.getOutputStream());
                    // Any 2xx status counts as success; for example, 201 passes while 404 throws.
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code / 100 != 2) {
                        throw new IOException("upload answered " + code);
                    }
                    // The local profile file is replaced only after the server accepts the upload,
                    // so a failed upload keeps the old picture.
                    MessageSender.copy(new FileInputStream(imagePath), new FileOutputStream(getProfileImageFile(context, null)));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
                } catch (IOException e) {
                    Log.e("MobileDialer", "Profile picture upload failed " + e);
                    // Posted through the view so the toast appears on the UI thread rather than on
                    // this worker thread.
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
