/*
 * Hosts an ExchangeRateFragment in a plain FrameLayout instead of inflating a layout. createView
 * gives the frame a fixed id, attachFragment puts a new fragment into that id, and setup asks the
 * fragment to refresh. If setup runs before attachFragment, nothing happens, because rateFragment
 * is still null.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.fragment.ExchangeRateFragment

/**
 * 行情中心 汇率
 */
class QuoteCenterMoneyExchangeRateView(context: Context) : QuoteCenterModuleBaseView(context, false) {

    private var rateFragment: ExchangeRateFragment? = null

    init {
        initInflater(context)
    }

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        val frameLayout = FrameLayout(context)
        // This id is the container that the transaction in attachFragment targets.
        frameLayout.id = R.id.quote_center_global_money
        rootView = frameLayout
    }

    override fun attachFragment(manager: FragmentManager) {
        rateFragment = ExchangeRateFragment()
        // commitNowAllowingStateLoss runs the transaction at once, so the fragment exists before
        // setup, and does not throw after state is saved; each call replaces any earlier fragment.
        manager.beginTransaction().replace(R.id.quote_center_global_money, rateFragment!!).commitNowAllowingStateLoss()
    }

    override fun setup() {
        rateFragment?.refreshRates()
    }

}
