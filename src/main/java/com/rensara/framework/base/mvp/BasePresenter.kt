/*
 * Holds its view only through a WeakReference, so getView returns null after detachView or once
 * the view is collected. attachView stores the view and renews the disposable container if an
 * earlier detach disposed it. detachView disposes every subscription before it drops the
 * reference.
 */
package com.rensara.framework.base.mvp

import androidx.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

abstract class BasePresenter<V : Viewer> {

    private var viewRef: WeakReference<V>? = null

    private var resumed = false

    private var disposables = CompositeDisposable()

    protected fun clearDisposables() {
        if (!this.disposables.isDisposed) {
            this.disposables.dispose()
        }
    }

    fun getView(): V? {
        return viewRef?.get()
    }

    /** The view for Kotlin callers (`view?.show()`); the same as getView(). */
    val view: V?
        @JvmName("currentView") get() = viewRef?.get()

    @CallSuper
    open fun attachView(view: V) {
        viewRef = WeakReference<V>(view)
        // Without this, a presenter re-attached after detachView would hold a disposed container
        // that cancels new subscriptions at once.
        if (this.disposables.isDisposed) {
            this.disposables = CompositeDisposable()
        }
    }

    @CallSuper
    open fun detachView(retain: Boolean) {
        clearDisposables()
        this.viewRef?.clear()
        this.viewRef = null
    }

    open fun onResume() {
        resumed = true
    }

    open fun onPause() {
        resumed = false
    }
}
