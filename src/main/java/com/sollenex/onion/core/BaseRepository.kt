/*
 * Base for repositories. It provides a transformer that moves subscription work onto the IO
 * scheduler, and a helper that keeps client errors in their own type.
 */
package com.sollenex.onion.core

import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.onion.schedulers.IoSchedulers
import rx.Observable

/**
 * 仓库，数据层次的抽象，使用rx封装了所有调用
 */
abstract class BaseRepository {
    protected fun <T> newTransformer(): NetworkTransformer<T> {
        return NetworkTransformer()
    }

    /**
     * 使用Rx对网络操作的封装，网络操作统一放在IO线程
     */
    class NetworkTransformer<T> : Observable.Transformer<T, T> {
        /**
         * compose(newTransformer()) subscribes on Schedulers.io through IoSchedulers. Because no
         * observeOn scheduler is set, results are delivered on the IO thread.
         */
        override fun call(tObservable: Observable<T>): Observable<T> {
            return transform(tObservable)
        }

        /**
         * 使用Rx对网络操作的封装，网络操作统一放在IO线程
         *
         * @param tObservable 可执行对象
         * @return 新的可执行对象
         */
        protected fun transform(tObservable: Observable<T>): Observable<T> {
            return tObservable.compose(IoSchedulers.ioTransformer<T>())
        }
    }

    /**
     * 避免异常通知后被转换为新异常，导致没有捕获到正确的错误类型
     * @param throwable 错误异常
     * *
     * @return SNBF客户端明确的错误信息
     */
    protected fun toClientException(throwable: Throwable?): SNBFClientException {
        // An SNBFClientException is returned unchanged. Anything else, including null, is handed
        // to the SNBFClientException constructor, so callers can always catch the one type.
        return if (throwable is SNBFClientException) throwable else SNBFClientException(throwable)
    }
}
