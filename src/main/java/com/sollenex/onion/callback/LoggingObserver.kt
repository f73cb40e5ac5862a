/*
 * A DataRefresher whose error handling first runs the parent's handling and then logs the
 * throwable through LogManager.
 */
package com.sollenex.onion.callback

import com.rensara.framework.log.debug.LogManager

/**
 * 会自动出将错误打印到Log的观察者
 */
class LoggingObserver<T>(onNextCallback: Callback<T>?, errorCallback: Callback<Throwable>?) : DataRefresher<T>(onNextCallback, errorCallback) {
    override fun onError(e: Throwable?) {
        super.onError(e)
        LogManager.instance.error(e)
    }
}
