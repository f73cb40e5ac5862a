package com.sollenex.fund.djbasiclib.utils.exposure;

import android.os.SystemClock;

/**
 * Times a page's exposure: start() marks the moment the page first showed.
 */
public class ExposureTracker {
    private long startTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }
}
