package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/** Sizes and place of a thumbnail cache: memory in KB, disk in bytes under the app's cache folder. */
public class ImageCacheParams {
    public int memoryCacheSize = 5 * 1024;
    public long diskCacheSize = 10 * 1024 * 1024;
    public File diskCacheDir;

    public ImageCacheParams(Context context, String uniqueName) {
        diskCacheDir = new File(context.getCacheDir(), uniqueName);
    }
}
