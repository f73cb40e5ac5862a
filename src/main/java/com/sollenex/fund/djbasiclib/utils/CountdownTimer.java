/*
 * Runs the countdown as one self-posting runnable on a main-thread Handler. start() fixes an
 * absolute stop time on the elapsed-realtime clock, and every tick measures the time left against
 * it rather than counting intervals, so late ticks do not add up. The finished and cancelled flags
 * are shared by start(), cancel() and the tick.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down millisInFuture on the main thread, calling onTick every countDownInterval with the
 * time left, then onFinish; cancel() stops it and calls onCancel. A timer that finished or was
 * cancelled reports isFinished().
 */
public abstract class CountdownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private boolean finished;
    private boolean cancelled;

    /**
     * With 2500 ms and a 1000 ms interval this gives onTick(2500), then about 1500, then about 500
     * after a 500 ms wait, then onFinish once the time left reaches zero.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                finished = true;
                onFinish();
                return;
            }
            onTick(left);
            handler.postDelayed(this, Math.min(left, countDownInterval));
        }
    };

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public synchronized CountdownTimer start() {
        // Dropping a pending tick lets a second start() restart the countdown instead of running
        // two chains.
        handler.removeCallbacks(tick);
        finished = false;
        cancelled = false;
        if (millisInFuture <= 0) {
            finished = true;
            onFinish();
            return this;
        }
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        // The first tick runs at once on the thread that called start().
        tick.run();
        return this;
    }

    public synchronized void cancel() {
        handler.removeCallbacks(tick);
        cancelled = true;
        finished = true;
        onCancel();
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void onCancel() {
    }
}
