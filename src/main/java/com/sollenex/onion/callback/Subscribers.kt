/*
 * Static factory functions, callable from Java, for DataRefresher observers. The plain variants
 * build a DataRefresher from the given callbacks. The logging variants build a LoggingObserver,
 * which also logs errors. Any callback left out is passed as null.
 */
package com.sollenex.onion.callback

object Subscribers {
    @JvmStatic
    fun <T> createEmpty(): DataRefresher<T> {
        // The empty observer uses the logging variant, so errors that have no handler still reach
        // the log.
        return createLoggingWithError<T>(null, null)
    }

    @JvmStatic
    fun <T> create(callback: Callback<T>?): DataRefresher<T> {
        return createWithError(callback, null)
    }

    @JvmStatic
    fun <T> createWithError(callback: Callback<T>?, errorCallback: Callback<Throwable>?): DataRefresher<T> {
        return DataRefresher(callback, errorCallback)
    }

    @JvmStatic
    fun <T> createLogging(callback: Callback<T>?): DataRefresher<T> {
        return createLoggingWithError<T>(callback, null)
    }

    @JvmStatic
    fun <T> createLoggingWithError(callback: Callback<T>?,
                                                       errorCallback: Callback<Throwable>?): DataRefresher<T> {
        return LoggingObserver<T>(callback, errorCallback)
    }
}
