/*
 * Adapts an RxJava Observer into download callbacks: onSubscribe resets state and calls onStart,
 * onNext casts the item to File and hands it to onResult, onError goes to onFailure, and
 * onComplete calls onEmpty only when neither a result nor an error arrived. Each hook runs inside
 * try/catch, so an exception thrown by a subclass is logged rather than passed back into the
 * stream.
 */
package com.rensara.framework.downloader

import com.rensara.framework.log.debug.LogManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * 下载回调观察者
 *
 */
abstract class BaseDownloadObserver : Observer<Any> {

    /**
     * Set by deliverResult and onError and cleared on each subscription; onComplete reads it to
     * decide whether onEmpty runs.
     */
    private var resultDelivered: Boolean = false
    lateinit var disposable: Disposable

    override fun onNext(result: Any) {
        deliverResult(result as File)
    }

    override fun onSubscribe(disposable: Disposable) {
        this.disposable = disposable
        try {
            resultDelivered = false
            onStart()
        } catch (e: Throwable) {
            LogManager.instance.error(e)
        }
    }

    final override fun onComplete() {
        try {
            if (!resultDelivered) {
                onEmpty()
            }
        } catch (e: Throwable) {
            LogManager.instance.error(e)
        }
    }

    final override fun onError(e: Throwable) {
        try {
            // 加载失败
            resultDelivered = true
            onFailure(e)
        } catch (e: Throwable) {
            LogManager.instance.error(e)
        }
    }

    fun deliverResult(result: File) {
        try {
            resultDelivered = true
            onResult(result)
        } catch (e: Throwable) {
            LogManager.instance.error(e)
        }
    }

    /**
     * 开始下载任务
     */
    open fun onStart() {}

    /**
     * 请求没有返回结果
     */
    open fun onEmpty() {}

    abstract fun onResult(result: File)

    /**
     * 请求产生错误
     */
    abstract fun onFailure(t: Throwable)
}
