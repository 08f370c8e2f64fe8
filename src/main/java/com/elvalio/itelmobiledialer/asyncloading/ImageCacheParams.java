/*
 * The limits and directory for a thumbnail cache: memory in kilobytes (5 MB by default), disk in
 * bytes (10 MB by default), in a uniqueName folder under the app's cache dir.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

public class ImageCacheParams {
    public int memoryCacheSize = 5 * 1024; // KB
    public long diskCacheSize = 10 * 1024 * 1024;
    public File diskCacheDir;

    public ImageCacheParams(Context context, String uniqueName) {
        diskCacheDir = new File(context.getCacheDir(), uniqueName);
    }
}
