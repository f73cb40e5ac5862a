package com.rensara.framework.message

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * App-wide event bus: post() hands an event to every observer subscribed to its class (or a
 * supertype) at that moment, on the posting thread.
 */
object MessageBus {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> observe(type: Class<T>): Observable<T> {
        return bus.ofType(type)
    }

    fun <T> toObservable(type: Class<T>): Observable<T> {
        return observe(type)
    }
}
