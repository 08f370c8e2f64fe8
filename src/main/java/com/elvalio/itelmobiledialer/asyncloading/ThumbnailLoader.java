/*
 * Fills ImageViews with square thumbnails on a two-thread pool. It checks a memory LRU cache
 * first, then PNG files in a disk cache, and only then decodes the source. addImageCache must run
 * before loadImage, and nothing is queued until startLoading. Each view's tag holds the path it
 * last asked for, so a task whose view was reused is dropped before decoding and again before
 * display. setPauseWork holds running tasks back, setExitTasksEarly makes them skip, and
 * closeCache trims the disk cache and stops the pool.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Square thumbnails of images and videos, loaded off the main thread through memory and disk caches. */
public class ThumbnailLoader {
    private final Context context;
    private final int imageSize;
    /**
     * Bound to the main looper, so the final setImageDrawable runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two workers, so at most two thumbnails are made at once; other requests wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Monitor for pauseWork; paused tasks wait on it until setPauseWork(false) calls notifyAll.
     */
    private final Object pauseLock = new Object();
    private Bitmap loadingImage;
    private LruCache<String, Bitmap> memoryCache;
    private ImageCacheParams cacheParams;
    private boolean pauseWork;
    /**
     * Volatile because worker threads and main-thread posts read these flags without the lock.
     */
    private volatile boolean exitTasksEarly;
    private volatile boolean started;

    public ThumbnailLoader(Context context, int imageSize) {
        this.context = context;
        this.imageSize = imageSize;
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCacheParams params) {
        cacheParams = params;
        // The limit is memoryCacheSize, and sizeOf reports kilobytes, so the default 5120 means
        // about 5 MB of bitmaps.
        memoryCache = new LruCache<String, Bitmap>(params.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each bitmap counts as at least 1 KB; a 96x96 bitmap of 36,864 bytes counts as
                // 36.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        // Creates missing parent folders too; an existing directory is fine, and the result is not
        // checked.
        params.diskCacheDir.mkdirs();
    }

    public void startLoading() {
        started = true;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before anything else, so any earlier task still running for this view
        // sees a different path and drops its result.
        imageView.setTag(path);
        Bitmap cached = memoryCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The placeholder is shown even before startLoading, and the view keeps it until a later
        // call.
        imageView.setImageBitmap(loadingImage);
        // Before startLoading, uncached requests are neither queued nor remembered, so they need a
        // new call later.
        if (!started) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                // Checked after the pause, because the view may have been bound to another path
                // while the task waited.
                if (exitTasksEarly || !path.equals(imageView.getTag())) {
                    return;
                }
                final Bitmap bitmap = load(path);
                if (bitmap == null) {
                    return;
                }
                // LruCache synchronizes its own access, so workers put into it directly.
                memoryCache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the view may have been rebound
                        // between the decode and this post.
                        if (!exitTasksEarly && path.equals(imageView.getTag())) {
                            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String path) {
        // The disk file name is the hex form of the path's String hashCode; a hash of 255 gives
        // "ff.png".
        File cached = new File(cacheParams.diskCacheDir, Integer.toHexString(path.hashCode()) + ".png");
        // A cached file that fails to decode falls through and is made again, which overwrites it.
        if (cached.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cached.getAbsolutePath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap source;
        String lower = path.toLowerCase();
        // Video is recognised by file extension only, compared in lowercase; anything else is
        // decoded as an image.
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv") || lower.endsWith(".webm")) {
            source = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more would still keep both sides at or
            // above imageSize. For a 4000x3000 image and imageSize 200, the factor stops at 8,
            // since 3000/16 is 187, so the decode is 500x375. An undecodable file leaves outWidth
            // negative, the factor stays 1, and the second decode gives null.
            while (options.outWidth / (options.inSampleSize * 2) >= imageSize
                    && options.outHeight / (options.inSampleSize * 2) >= imageSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            source = BitmapFactory.decodeFile(path, options);
        }
        if (source == null) {
            return null;
        }
        // Centre-crops and scales to an imageSize square.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(source, imageSize, imageSize);
        // If writing fails, the partial file is deleted; the thumbnail is still returned and
        // cached in memory.
        try {
            OutputStream out = new FileOutputStream(cached);
            try {
                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            cached.delete();
        }
        return thumb;
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            // The exit flag also ends the wait. An interrupt, such as from shutdownNow, ends it
            // too, and the task then goes on to its own checks.
            while (pauseWork && !exitTasksEarly) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Unpausing wakes any waiting tasks so they see the exit flag and return.
        setPauseWork(false);
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    /**
     * Keeps the newest files within diskCacheSize bytes. Files are sorted newest first by
     * modification time and their sizes are summed. Once the sum passes the limit, that file and
     * every older one are deleted. With a 10 MB limit and files of 6, 3 and 2 MB, the sums are 6,
     * 9 and 11, so only the 2 MB file goes.
     */
    public void flushCache() {
        File[] files = cacheParams.diskCacheDir.listFiles();
        // null when the directory is missing or unreadable.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > cacheParams.diskCacheSize) {
                file.delete();
            }
        }
    }

    public void closeCache() {
        // The disk cache is trimmed first. shutdownNow then interrupts running tasks and drops
        // queued ones, and later loadImage calls that queue work are rejected by the stopped
        // executor.
        flushCache();
        executor.shutdownNow();
    }
}
