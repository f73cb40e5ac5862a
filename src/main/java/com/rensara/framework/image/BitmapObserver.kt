/*
 * Adapts an RxJava Bitmap Observer into simpler callbacks. Each emitted bitmap goes to onBitmap
 * and completion goes to onCompleted. Errors are split: an OutOfMemoryError clears ImageLoader's
 * memory, and any other throwable is logged through LogManager by default.
 */
package com.rensara.framework.image

import android.graphics.Bitmap
import com.rensara.framework.log.debug.LogManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BitmapObserver : Observer<Bitmap> {

    /**
     * Set in onSubscribe; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var disposable: Disposable

    override fun onNext(bitmap: Bitmap) {
        dispatchBitmap(bitmap)
    }

    fun dispatchBitmap(bitmap: Bitmap) {
        onBitmap(bitmap)
    }

    abstract fun onBitmap(bitmap: Bitmap)

    final override fun onComplete() {
        onCompleted()
    }

    open fun onCompleted() {
    }

    final override fun onError(e: Throwable) {
        if (e is OutOfMemoryError) {
            onOutOfMemory()
        } else {
            onFailure(e)
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    open fun onOutOfMemory() {
        ImageLoader.clearMemory()
    }

    open fun onFailure(t: Throwable) {
        LogManager.error(t)
    }

    fun reset() {
    }
}
