package com.sollenex.android.util;

import android.app.Activity;

/**
 * Counts the app's started screens, so the app knows whether it is in the foreground (at least
 * one screen started) or went to the background.
 */
public final class ActivityLifecycleTracker {
    private static int startedCount = 0;

    private ActivityLifecycleTracker() {
    }

    public static synchronized void onActivityStart(Activity activity) {
        startedCount++;
    }

    /**
     * A stop without a matching start leaves the count at zero.
     */
    public static synchronized void onActivityStop(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    public static synchronized boolean isInForeground() {
        return startedCount > 0;
    }
}
