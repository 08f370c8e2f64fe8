/*
 * True when the device's API level is Froyo's or later.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public class PlatformUtils {

    public static boolean hasPublicStorageDirectory() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
