/*
 * Registers a QuotationFragmentFactory with the shared component router when created, under
 * FragmentHolder's simple class name.
 */
package com.sollenex.fund.quoation.component

import com.sollenex.app.bridge.FragmentHolder
import com.sollenex.app.component.AppLike
import com.sollenex.app.component.ComponentRouter

/**
 * 行情模块
 */
class DJQuotationAppLike : AppLike {

    private val router = ComponentRouter.getInstance()

    override fun onCreate() {
        router.register(FragmentHolder::class.java.simpleName, QuotationFragmentFactory())

    }

    fun onStop() {
        // Uses the same key as onCreate, so both must change together.
        router.unregister(FragmentHolder::class.java.simpleName)
    }

}
