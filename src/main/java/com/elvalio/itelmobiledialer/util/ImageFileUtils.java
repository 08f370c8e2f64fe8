package com.elvalio.itelmobiledialer.util;

import android.content.Context;

public class ImageFileUtils {

    public static String join(String separator, String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(parts[i]);
        }
        return joined.toString();
    }

    /** How many messages of a chat are loaded at a time ("message_limit" setting, 50 by default). */
    public static int getMessageLimit(Context context) {
        return context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt("message_limit", 50);
    }
}
