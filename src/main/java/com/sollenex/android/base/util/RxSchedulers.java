/*
 * Shared RxJava schedulers: a fixed pool with one thread per core and at least two threads, plus
 * single workers for that pool and for the Android main thread.
 */
package com.sollenex.android.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxSchedulers {

    private static final int POOL_SIZE = Math.max(
            Runtime.getRuntime().availableProcessors(), 2);

    public static final ExecutorService THREAD_POOL =
            Executors.newFixedThreadPool(POOL_SIZE);

    public static final Scheduler IO_SCHEDULER = Schedulers.from(THREAD_POOL);

    /**
     * Actions scheduled on one Worker run one at a time in order, so everything sent through
     * ioWorker is serialized.
     */
    public static final Scheduler.Worker ioWorker = IO_SCHEDULER.createWorker();

    public static final Scheduler.Worker mainWorker = AndroidSchedulers.mainThread().createWorker();

}
