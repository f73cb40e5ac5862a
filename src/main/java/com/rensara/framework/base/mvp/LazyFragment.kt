/*
 * Inflates the layout from getLayoutId, then on each view creation runs initViews, lazyLoad and
 * initListeners in that order. The lazyLoaded flag makes lazyLoad run at most once per fragment
 * instance. It runs either on the first onViewCreated or when setUserVisibleHint(true) arrives
 * while a view exists. A recreated view does not trigger it again. Visibility hooks fire as
 * onVisible on attach and on a true hint, and as onInvisible on detach and on a false hint.
 */
package com.rensara.framework.base.mvp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

abstract class LazyFragment : Fragment() {
    /**
     * 是否已懒加载
     */
    private var lazyLoaded = false

    abstract fun getLayoutId(): Int

    protected fun isLazyLoaded() = this.lazyLoaded

    /**
     * This is final so every subclass supplies only a layout id. attachToRoot is false because the
     * fragment manager adds the view itself.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        if (!lazyLoaded) {
            lazyLoad()
            lazyLoaded = true
        }
        // Listeners are set after lazyLoad, so data loading starts before any user input can
        // arrive.
        initListeners()
    }

    open fun initViews() {
    }

    protected open fun lazyLoad(): Unit {
    }


    protected open fun initListeners() {
    }

    @CallSuper
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // 防止以下情况：因 isVisibleToUser 比 onCreatedView() 更快，导致 Listener 空指针;
        if (isVisibleToUser && !lazyLoaded && view != null) {
            lazyLoad()
            lazyLoaded = true
        }
        // Unlike lazyLoad, these hooks fire on every hint change, even before a view exists.
        if (isVisibleToUser) {
            onVisible()
        } else {
            onInvisible()

        }
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onVisible()
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()
        onInvisible()
    }

    /**
     * 用户可以看见
     */
    protected open fun onVisible() {
    }

    /**
     * 用户不可见
     */
    protected open fun onInvisible() {
    }

    open fun clearViewCache() {
        val viewCache = viewCache
        if (viewCache != null) {
            viewCache.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: HashMap<*, *>? = null
}
