/*
 * Offers two RxJava workers: ioWorker runs work on a fixed thread pool sized to the processor
 * count but at least two threads, and mainWorker runs work on the Android main thread.
 */
package com.sollenex.android.foundation.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppSchedulers {

    /**
     * Example: one core gives 2 threads, and eight cores give 8.
     */
    private static final int poolSize = Math.max(Runtime.getRuntime().availableProcessors(), 2);

    private static final ExecutorService executor = Executors.newFixedThreadPool(poolSize);

    private static final Scheduler scheduler = Schedulers.from(executor);


    public static final Scheduler.Worker ioWorker = scheduler.createWorker();


    public static final Scheduler.Worker mainWorker = AndroidSchedulers.mainThread().createWorker();


}
