/*
 * Hosts a GlobalStatusFragment for one market inside a plain FrameLayout. createView gives the
 * frame a fixed id, and attachFragment must be called afterwards so the fragment transaction can
 * find that id. setup refreshes the fragment only after it is attached and does nothing before
 * that.
 */
package com.sollenex.android.stockmodule.view

import com.sollenex.android.stockmodule.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.sollenex.android.stockmodule.quotecenter.fragment.GlobalStatusFragment

class MarketStatusView(context: Context, private val market: String) :
    QuoteCenterModuleBaseView(context, false) {

    private var fragment: GlobalStatusFragment? = null

    init {
        initInflater(context)
    }

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        rootView = FrameLayout(context)
        rootView.id = R.id.quote_center_global_status
    }

    override fun attachFragment(manager: FragmentManager) {
        val createdFragment = GlobalStatusFragment()
        fragment = createdFragment
        createdFragment.arguments = Bundle().apply {
            putString("market", market)
        }
        // Committing immediately means the fragment is in place before setup can call refresh on
        // it.
        manager.beginTransaction()
            .replace(R.id.quote_center_global_status, createdFragment)
            .commitNowAllowingStateLoss()
    }

    override fun setup() {
        fragment?.refresh()
    }
}
