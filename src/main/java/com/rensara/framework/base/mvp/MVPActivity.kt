/*
 * Binds a lazily created presenter to the activity. The first access to presenter comes from
 * bindPresenter during onCreate, which attaches the activity as the view or throws if it does not
 * implement Viewer. Lifecycle calls are forwarded, and onDestroy detaches before super runs.
 */
package com.rensara.framework.base.mvp

import androidx.annotation.CallSuper

abstract class MVPActivity<P : BasePresenter<V>, V : Viewer> : BaseActivity() {

    private val mPresenter: P by lazy {
        createPresenter()
    }

    val presenter: P get() = mPresenter

    protected abstract fun createPresenter(): P

    @CallSuper
    override fun bindPresenter() {
        if (this is Viewer) {
            presenter.attachView(this as V)
        } else {
            throw NotImplementedError("Viewer not implemented")
        }
    }

    @CallSuper
    override fun onDestroy() {
        presenter.detachView(false)
        super.onDestroy()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    @CallSuper
    override fun onPause() {
        // The presenter is told first so it pauses before the activity does.
        presenter.onPause()
        super.onPause()
    }

}
