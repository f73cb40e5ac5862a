/*
 * Adapts an RxJava Observer into onSuccess, onNetworkError and onBusinessError, catching and
 * logging any exception these subclass callbacks throw. For an HttpException the body is parsed as
 * ErrorResponse; its code first triggers account actions, then reaches onBusinessError. Other
 * errors and failed parses go to onNetworkError. onFinish runs after both completion and error.
 */
package com.sollenex.gear.common.network

import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.common.service.ServiceLocator
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.nio.charset.Charset
import retrofit2.HttpException

abstract class ResultObserver<T> : Observer<T> {

    /**
     * Set in onSubscribe; reading it earlier throws, as with any unset lateinit property.
     */
    lateinit var disposable: Disposable

    final override fun onNext(t: T & Any) {
        safeOnNext(t)
    }

    final override fun onError(e: Throwable) {
        if (e is HttpException) {
            try {
                // request(Long.MAX_VALUE) buffers the whole body, and reading from a clone leaves
                // the buffered bytes in place.
                val responseBody = e.response()?.errorBody()?.source()
                    ?.apply { request(Long.MAX_VALUE) }
                    ?.buffer()
                    ?.clone()
                    ?.readString(Charset.forName("UTF-8"))

                val errorResponse = GsonHolder.gson
                    .fromJson(responseBody, ErrorResponse::class.java) ?: throw Exception("error body parse fail")
                handleErrorResponse(errorResponse)
            } catch (throwable: Exception) {
                safeOnError(throwable)
            }
        } else {
            safeOnError(e)
        }
        safeOnComplete()
    }

    private fun handleErrorResponse(response: ErrorResponse) {
        val errorCode = try {
            // A missing code becomes 0. A non-numeric code throws here and is reported through
            // onNetworkError, so onBusinessError is not called.
            val code = response.getErrorCode()?.toInt() ?: 0
            handleErrorCode(code)
            code
        } catch (throwable: Throwable) {
            safeOnError(throwable)
            return
        }
        try {
            onBusinessError(errorCode, response.getErrorDescription())
        } catch (throwable: Throwable) {
            LogManager.error(throwable)
        }
    }

    /**
     * Code 400012 calls refreshSession, 400013 and 400016 call logout, and any other code or a
     * missing account service does nothing.
     */
    private fun handleErrorCode(errorCode: Int) {
        ServiceLocator.getAccountService()?.let {
            when (errorCode) {
                400012 -> it.refreshSession()
                400013, 400016 -> it.logout()
            }
        }
    }

    private fun safeOnError(throwable: Throwable) {
        try {
            onNetworkError(throwable)
        } catch (throwable: Throwable) {
            LogManager.error(throwable)
        }
    }

    private fun safeOnNext(t: T) {
        try {
            onSuccess(t)
        } catch (throwable: Throwable) {
            LogManager.error(throwable)
        }
    }

    private fun safeOnComplete() {
        try {
            onFinish()
        } catch (throwable: Throwable) {
            LogManager.error(throwable)
        }
    }

    override fun onSubscribe(d: Disposable) {
        this.disposable = d
    }

    final override fun onComplete() {
        safeOnComplete()
    }

    open fun onFinish() {}

    abstract fun onSuccess(result: T)

    abstract fun onNetworkError(e: Throwable)

    abstract fun onBusinessError(errorCode: Int, message: String?)
}
