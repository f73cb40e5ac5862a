package com.sollenex.android.stockmodule.quotecenter.fragment

import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment

open class ViewCacheFragment : ThemedBaseFragment() {

    /**
     * Default title is empty; subclasses override to supply one.
     */
    open fun getTitle(): String? {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
