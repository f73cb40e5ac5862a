package com.sollenex.android;

import com.sollenex.android.util.DeviceUtils;

/**
 * The start-up work that need not hold up onCreate: it runs on its own thread and marks the
 * application initialized when done.
 */
final class StartupTask implements Runnable {
    private final SnowBallApplication application;

    StartupTask(SnowBallApplication application, byte unused) {
        this.application = application;
    }

    void launch() {
        new Thread(this, "StartupTask").start();
    }

    @Override
    public void run() {
        SnowBallApplication.setUserAgent(DeviceUtils.getUserAgent(application));
        SnowBallApplication.initialized = true;
    }
}
