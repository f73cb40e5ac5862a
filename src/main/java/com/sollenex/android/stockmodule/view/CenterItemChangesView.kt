/*
 * Hosts a MarketChangesFragment in a plain FrameLayout so it can act as a quote center module
 * view. setup forwards to the fragment's continueLoading only after attachFragment has created the
 * fragment, so attachFragment must run first.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.fragment.MarketChangesFragment

class CenterItemChangesView @JvmOverloads constructor(context: Context) : QuoteCenterModuleBaseView(context, false) {

    private var changesFragment: MarketChangesFragment? = null

    init {
        initInflater(context)
    }

    protected override fun createView(themeInflater: LayoutInflater, context: Context) {
        rootView = FrameLayout(context)
        // The fragment transaction in attachFragment targets this id, so the frame must carry it.
        rootView.id = R.id.fragment_container_id
    }

    override fun attachFragment(manager: FragmentManager) {
        changesFragment = MarketChangesFragment()
        manager.beginTransaction().replace(R.id.fragment_container_id, changesFragment!!).commit()

    }

    override fun setup() {
        if (changesFragment != null) {
            changesFragment?.continueLoading()
        }
    }
}
