package com.elvalio.itelmobiledialer.util;

/** The fragments' way to ActivityTracker. */
public class AppVisibility {

    public static void notifyResumed() {
        ActivityTracker.resumeActivity();
    }
}
