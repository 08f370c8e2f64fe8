/*
 * Joins strings through TextUtils and reads how many chat messages to load, the int
 * "message_limit" in the private "MobileDialer" preferences, which defaults to 50.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.TextUtils;

public class ImageFileUtils {

    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }

    /** Messages of a chat loaded at a time. */
    public static int getMessageLimit(Context context) {
        return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("message_limit", 50);
    }
}
