/*
 * Reads connectivity from the active network that ConnectivityManager reports, and turns a dialed
 * number into bare digits with a country code in front.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DialerUtils {

    /**
     * Returns null when the device has no active network, which is why isNetworkAvailable checks
     * for null before asking isConnected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isNetworkAvailable(context) && activeNetwork(context).getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataConnected(Context context) {
        return isNetworkAvailable(context) && activeNetwork(context).getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Digits only, without "00"; a national number (leading 0) takes the country code of the own number. */
    public static String formatNumber(String number, String ownUsername) {
        // Every non-digit is removed, so "+49 151-2345" becomes "491512345" and a plus sign never
        // survives.
        String digits = number.replaceAll("\\D", "");
        if (digits.startsWith("00")) {
            return digits.substring(2);
        }
        // Replaces the trunk 0 with the leading part of a longer ownUsername: an own number of
        // "4915112345678" (13 digits) and a dialed "015198765432" (12 digits) keep 13-12+1=2
        // characters, giving "49"+"15198765432". The number must not be null.
        if (digits.startsWith("0") && ownUsername != null && ownUsername.length() > digits.length()) {
            return ownUsername.substring(0, ownUsername.length() - digits.length() + 1) + digits.substring(1);
        }
        return digits;
    }
}
