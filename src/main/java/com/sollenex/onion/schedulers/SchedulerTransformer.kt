/*
 * Observable transformer that applies an optional subscribeOn scheduler and an optional observeOn
 * scheduler. A null scheduler skips that step.
 */
package com.sollenex.onion.schedulers

import rx.Observable
import rx.Scheduler

/**
 * 可以指定线程观察的数据转化器
 *
 * @param <T> 数据类型
 */
class SchedulerTransformer<T> private constructor(private val subscribeOn: Scheduler?, private var observeOn: Scheduler?) : Observable.Transformer<T, T> {
    override fun call(tObservable: Observable<T>): Observable<T> {
        return transform(tObservable)
    }

    fun transform(tObservable: Observable<T>): Observable<T> {
        var observable = tObservable
        // subscribeOn is a val, so it smart-casts here. With create(Schedulers.io(), null), work
        // starts on the IO scheduler and values stay on that thread.
        if (subscribeOn != null) {
            observable = observable.subscribeOn(subscribeOn)
        }
        // let is used because observeOn is a var property, which Kotlin will not smart-cast after
        // a null check.
        observeOn?.let {
            observable = observable.observeOn(it)
        }
        return observable
    }

    companion object Factory {
        @JvmStatic
        fun <T> create(subscribeOn: Scheduler?, observeOn: Scheduler?): SchedulerTransformer<T> {
            return SchedulerTransformer(subscribeOn, observeOn)
        }
    }
}
