/*
 * Shared threading objects created once at class load: a fixed pool sized to the processor count
 * with a minimum of two, an RxJava scheduler over that pool, and one worker each for the pool and
 * for the Android main thread.
 */
package com.sollenex.android.common.format;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThreadPools {

    private static final int threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 2);

    public static final ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    public static final Scheduler scheduler = Schedulers.from(executor);

    /**
     * A single worker shared by all callers; actions scheduled through it run on the pool above.
     */
    public static final Scheduler.Worker ioWorker = scheduler.createWorker();

    public static final Scheduler.Worker mainWorker = AndroidSchedulers.mainThread().createWorker();

}
