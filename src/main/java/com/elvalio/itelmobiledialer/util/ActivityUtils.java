package com.elvalio.itelmobiledialer.util;

/** Tracks whether one of the app's screens is in the foreground. */
public class ActivityUtils {
    public static volatile boolean activityVisible;

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityLeft() {
        activityVisible = false;
    }
}
