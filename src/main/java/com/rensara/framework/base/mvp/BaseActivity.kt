/*
 * Gives activities a fixed start-up sequence and one place to collect Rx subscriptions. The final
 * onCreate runs beforeInit, initViews, bindPresenter and initData in that order, so subclasses
 * fill in steps instead of overriding onCreate. Every Disposable added goes into a shared
 * CompositeDisposable that onDestroy disposes. After creation, swipe-back is attached unless
 * isSwipeBackEnabled returns false.
 */
package com.rensara.framework.base.mvp

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.rensara.framework.base.swipe.SwipeManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    private var compositeDisposable = CompositeDisposable()

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In RxJava a disposed CompositeDisposable disposes anything added to it at once, so a
        // disposed container is replaced before any step can add to it.
        if (this.compositeDisposable.isDisposed) {
            this.compositeDisposable = CompositeDisposable()
        }
        beforeInit()
        initViews()
        // Views are built before the presenter is bound, and initData runs last, once the
        // presenter is attached.
        bindPresenter()
        initData()
    }

    abstract fun initViews()

    abstract fun initData()

    protected open fun beforeInit() {

    }

    protected open fun bindPresenter() {

    }

    protected open fun isSwipeBackEnabled(): Boolean {
        return true
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        clearDisposables()
    }

    protected fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    protected fun clearDisposables() {
        if (!this.compositeDisposable.isDisposed) {
            this.compositeDisposable.dispose()
        }
    }

    @CallSuper
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isSwipeBackEnabled()) {
            // This runs in onPostCreate, after onCreate and every init step have finished.
            SwipeManager.getInstance().attach(this)
        }
    }

    fun addDisposableSafely(disposable: Disposable?): Unit {
        if (disposable != null) {
            addDisposable(disposable)
        }
    }

    /**
     * The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set because
     * statusBarColor has no effect otherwise. The layout flags draw the content behind the status
     * bar.
     */
    protected fun setTransparentStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = uiOptions
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }
}
