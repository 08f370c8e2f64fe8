package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.io.File;
import java.util.HashMap;

/**
 * Contact and profile pictures: contact photos for the lists, the saved profile picture file, and
 * the upload of a new profile picture to the picture server ("<base url>/<username>.jpg").
 */
public final class ContactImageLoader
{
    private final Context context;
    private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public ContactImageLoader(Context context)
    {
        this.context = context;
    }

    /** The contact photo of the number, scaled down to fit width x height, or null. */
    public static Bitmap loadContactBitmap(Context context, String number, int width, int height)
    {
        Bitmap photo = ContactUtil.getContactPhoto(context, number);
        if (photo == null || (photo.getWidth() <= width && photo.getHeight() <= height)) {
            return photo;
        }
        float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
        return Bitmap.createScaledBitmap(photo, Math.max(1, (int) (photo.getWidth() * scale)),
                Math.max(1, (int) (photo.getHeight() * scale)), true);
    }

    /**
     * The image file at path, sampled down by powers of two while it stays at least reqHeight x
     * reqWidth (0 means no limit); null when the file is missing or not an image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqHeight, int reqWidth)
    {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        if (reqHeight > 0 && reqWidth > 0) {
            while (options.outHeight / (options.inSampleSize * 2) >= reqHeight
                    && options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The saved picture of a number or group, or with null the user's own profile picture. */
    public static File getProfileImageFile(Context context, String number)
    {
        return new File(context.getFilesDir(), (number == null ? "profile" : number) + ".jpg");
    }

    /** Shows the number's contact photo, or the placeholder; forceReload skips the cached one. */
    public final void loadImage(String number, ImageView target, boolean forceReload)
    {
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

    /**
     * Uploads the image off the UI thread. On success it becomes the saved profile picture and
     * "uploadComplete" is broadcast; on failure a toast shows on target.
     */
    public final void uploadProfilePicture(String baseUrl, ImageView target, String username, String password,
            String imagePath)
    {
        new Thread(new ProfileUploadRunnable(context, baseUrl, target, username, password, imagePath)).start();
    }
}
