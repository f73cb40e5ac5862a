/*
 * Base for HTTP models that expose callback-style requests as RxJava Observables. A subclass
 * passes a Creator that starts the request with the subscriber, wrapping that subscriber in a
 * ResponseSubscriber. The ResponseSubscriber forwards a response to onNext and a client error to
 * onError. isAlive always reports true for the model.
 */
package com.sollenex.onion.core

import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.foundation.http.SNBFClientException
import rx.Observable
import rx.Subscriber

/**
 * 基础的Http Model
 */
abstract class BaseHttpModel : Liveness {
    interface Creator<T> {
        fun subscribe(subscriber: Subscriber<in T>)
    }

    protected fun <T> createObservable(creator: Creator<T>): Observable<T> {
        // unsafeCreate runs the creator on each subscription without extra wrapping, and
        // onBackpressureDrop discards values the downstream has not requested.
        return Observable
                .unsafeCreate<T>(Observable.OnSubscribe<T> { subscriber -> creator.subscribe(subscriber) })
                .onBackpressureDrop()
    }

    protected fun <T> wrapSubscriber(subscriber: Subscriber<in T>): ResponseSubscriber<T> {
        return ResponseSubscriber(subscriber)
    }

    override fun isAlive(): Boolean {
        return true
    }

    inner class ResponseSubscriber<T>(private val subscriber: Subscriber<in T>) : HostBoundListener<T>(this@BaseHttpModel) {

        /**
         * Only onNext is called for a response; this class sends no onCompleted.
         */
        override fun onResponse(response: T) {
            subscriber.onNext(response)
        }
        override fun onErrorResponse(exception: SNBFClientException) {
            subscriber.onError(exception)
        }
    }
}
