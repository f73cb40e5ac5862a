/*
 * Registers with the ComponentRouter, under FragmentProvider's simple name, a provider of the
 * account holding page; onStop removes that entry, after which getService for the name returns
 * null.
 */
package com.sollenex.fund.account.component

import androidx.fragment.app.Fragment
import com.sollenex.app.bridge.FragmentProvider
import com.sollenex.app.component.AppLike
import com.sollenex.app.component.ComponentRouter
import com.sollenex.fund.account.holding.HoldingFragment

/**
 * 账户模块: gives the app's fund tab (FundContainerFragment) the account module's holding page.
 */
class DJAccountAppLike : AppLike {

    private val router = ComponentRouter.getInstance()

    override fun onCreate() {
        router.register(FragmentProvider::class.java.simpleName, object : FragmentProvider {
            // Each call builds a new HoldingFragment.
            override fun getFragment(): Fragment? = HoldingFragment()
        })
    }

    fun onStop() {
        router.unregister(FragmentProvider::class.java.simpleName)
    }
}
