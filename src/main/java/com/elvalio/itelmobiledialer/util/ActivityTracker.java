package com.elvalio.itelmobiledialer.util;

/** Whether one of the app's screens is in front. */
public class ActivityTracker {
    private static boolean activityVisible;

    public static void resumeActivity() {
        activityVisible = true;
    }

    public static void pauseActivity() {
        activityVisible = false;
    }
}
