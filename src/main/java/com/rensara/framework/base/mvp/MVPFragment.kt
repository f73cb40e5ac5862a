/*
 * Ties a lazily created presenter to the fragment's view lifecycle. onCreate fails fast if the
 * fragment is not a Viewer, which makes the cast in initViews hold. The presenter is attached on
 * every view creation and detached in onDestroyView. Visibility changes map to presenter onResume
 * and onPause.
 */
package com.rensara.framework.base.mvp

import android.os.Bundle
import androidx.annotation.CallSuper

abstract class MVPFragment<P : BasePresenter<V>, V : Viewer> : LazyFragment() {

    val presenter: P by lazy {
        createPresenter()
    }

    protected abstract fun createPresenter(): P

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this !is Viewer) {
            throw NotImplementedError("Viewer not implemented")
        }
    }

    @CallSuper
    override fun initViews() {
        presenter.attachView(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView(retainInstance)
        clearViewCache()
    }

    override fun onVisible() {
        super.onVisible()
        // onVisible also runs from onAttach, so the presenter can be created and resumed before
        // any view is attached.
        presenter.onResume()
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter.onPause()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    private var viewCache: HashMap<*, *>? = null
}
