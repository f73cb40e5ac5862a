package com.sollenex.android.stockmodule.quotecenter.fragment

import android.view.View
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment

open class ViewCacheFragment : ThemedBaseFragment() {

    /**
     * Default title is empty; subclasses override to supply one.
     */
    open fun getTitle(): String? {
        return ""
    }

    /**
     * The view of this id in the fragment's view; subclasses keep found views in a cache.
     */
    open fun findCachedView(viewId: Int): View? {
        return view?.findViewById(viewId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
