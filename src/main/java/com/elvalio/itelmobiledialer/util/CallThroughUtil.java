package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

/** The native dial string of a call-through: the operator's access number, a pause, then the callee. */
public class CallThroughUtil {

    public static String getDialNumber(String calleeNumber, SharedPreferences prefs) {
        String access = prefs.getString("access", "");
        String callee = calleeNumber.replaceAll("[^0-9*]", "");
        return access.length() == 0 ? callee : access + "," + callee;
    }
}
