/*
 * Base fragment that tracks whether it is shown to the user and whether its first-visible work has
 * run, and caches view lookups by id. Whichever comes first, onViewCreated or a true visibility
 * hint, runs onFirstUserVisible once and sets dataLoaded. Hints, attach and detach switch
 * userVisible through onUserVisible and onUserInvisible. The view cache is emptied in
 * onDestroyView.
 */
package com.sollenex.onion.core

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.trello.rxlifecycle.components.support.RxFragment

open class BaseFragment : RxFragment() {

    /**
     * 是否可见状态
     */
    @JvmField
    var userVisible: Boolean = false

    /**
     * 是否已加载数据
     */
    @JvmField
    protected var dataLoaded = false

    /**
     * onFirstUserVisible runs once per instance, from onViewCreated or a visible hint, whichever comes
     * first, unless dataLoaded is reset. onLazyLoad runs on every view creation.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!dataLoaded) {
            onFirstUserVisible()
            dataLoaded = true
        }
        onLazyLoad()
    }


    @CallSuper
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !dataLoaded) {
            onFirstUserVisible()
            dataLoaded = true
        }
        // A false hint calls onUserInvisible even if the fragment was never shown.
        if (isVisibleToUser){
            onUserVisible()
        } else {
            onUserInvisible()
        }
    }

    /**
     * 首次可见
     */
    protected open fun onFirstUserVisible() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching marks the fragment visible before any hint arrives; a later false hint sets it
        // back.
        onUserVisible()
    }

    override fun onDetach() {
        super.onDetach()
        onUserInvisible()
    }

    protected open fun onLazyLoad() {

    }

    @CallSuper
    protected open fun onUserVisible() {
        userVisible = true
    }

    @CallSuper
    protected open fun onUserInvisible() {
        userVisible = false
    }

    /**
     * Maps a resource id to its view and is created on first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null
    open fun findView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![resId]
        // A null entry counts as a miss, so an id that is not in the layout is searched again on
        // every call.
        if (view == null) {
            // Before the view exists or after it is destroyed, this returns null and caches
            // nothing.
            val root = getView() ?: return null
            view = root.findViewById(resId)
            viewCache!![resId] = view
        }

        return view
    }

    open fun clearViewCache(){
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that views from the destroyed hierarchy are not returned once the view is
        // created again.
        clearViewCache()
    }
}
