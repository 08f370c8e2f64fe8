package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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

/**
 * Loads square thumbnails of image and video files into ImageViews off the main thread, through a
 * memory cache (kept across configuration changes in a retained fragment) and a disk cache.
 */
public class ThumbnailLoader {
    private final Context context;
    private final int imageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Object pauseLock = new Object();
    private Bitmap loadingImage;
    private LruCache<String, Bitmap> memoryCache;
    private ImageCacheParams cacheParams;
    private boolean pauseWork;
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
        RetainFragment retained = (RetainFragment) fragmentManager.findFragmentByTag("ThumbnailCache");
        if (retained == null) {
            retained = new RetainFragment();
            fragmentManager.beginTransaction().add(retained, "ThumbnailCache").commitAllowingStateLoss();
        }
        if (retained.cache == null) {
            retained.cache = new LruCache<String, Bitmap>(params.memoryCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };
        }
        memoryCache = retained.cache;
        params.diskCacheDir.mkdirs();
    }

    public void startLoading() {
        started = true;
    }

    /** Shows the file's thumbnail in the view: at once when cached, else the loading image first. */
    public void loadImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        Bitmap cached = memoryCache == null ? null : memoryCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageBitmap(loadingImage);
        if (!started) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                if (exitTasksEarly || !path.equals(imageView.getTag())) {
                    return;
                }
                final Bitmap bitmap = load(path);
                if (bitmap == null) {
                    return;
                }
                if (memoryCache != null) {
                    memoryCache.put(path, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!exitTasksEarly && path.equals(imageView.getTag())) {
                            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                });
            }
        });
    }

    private File diskFile(String path) {
        return cacheParams == null ? null : new File(cacheParams.diskCacheDir, Integer.toHexString(path.hashCode()) + ".png");
    }

    private Bitmap load(String path) {
        File cached = diskFile(path);
        if (cached != null && cached.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(cached.getAbsolutePath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap source;
        String lower = path.toLowerCase();
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv") || lower.endsWith(".webm")) {
            source = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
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
        Bitmap thumb = ThumbnailUtils.extractThumbnail(source, imageSize, imageSize);
        if (cached != null) {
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
        }
        return thumb;
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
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

    /** Trims the disk cache to its size, oldest files first. */
    public void flushCache() {
        if (cacheParams == null) {
            return;
        }
        File[] files = cacheParams.diskCacheDir.listFiles();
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
        flushCache();
        executor.shutdownNow();
    }

    /** Keeps the memory cache while the activity is recreated. */
    public static class RetainFragment extends Fragment {
        LruCache<String, Bitmap> cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
