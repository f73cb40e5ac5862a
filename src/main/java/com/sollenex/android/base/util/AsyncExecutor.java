package com.sollenex.android.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs work on the main thread after the current message: {@code immediate} as soon as the
 * looper comes to it, {@code delayed} after a given time.
 */
public final class AsyncExecutor {

    public static final AsyncExecutor immediate = new AsyncExecutor();
    public static final AsyncExecutor delayed = new AsyncExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private AsyncExecutor() {
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delay, TimeUnit unit) {
        handler.postDelayed(task, unit.toMillis(delay));
    }
}
