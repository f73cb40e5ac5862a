package com.sollenex.onion.callback

import rx.Subscriber

/**
 * Subscriber that hands each value to onNextCallback and an error to errorCallback; either may be absent.
 */
open class DataRefresher<T>(private val onNextCallback: Callback<T>?,
                            private val errorCallback: Callback<Throwable>?) : Subscriber<T>() {
    override fun onNext(t: T) {
        onNextCallback?.accept(t)
    }

    override fun onError(e: Throwable?) {
        if (e != null) errorCallback?.accept(e)
    }

    override fun onCompleted() {
    }
}
