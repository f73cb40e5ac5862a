/*
 * Hosts a SouthNorthContainerFragment, created for the given type, inside a FrameLayout with a
 * fixed id. The container must exist from createView before attachFragment can place the fragment,
 * and setup only refreshes that fragment's minute chart once it is attached.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.fragment.SouthNorthContainerFragment

class SouthNorthContainerView(context: Context, private val type: String) : QuoteCenterModuleBaseView(context, false) {

    private var southNorthFragment: SouthNorthContainerFragment? = null

    init {
        initInflater(context)
    }

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        contentView = FrameLayout(context).apply {
            id = R.id.fragment_container_id
        }
    }

    override fun attachFragment(manager: FragmentManager) {

        // A new fragment is made on every call and replaces whatever the container held.
        southNorthFragment = SouthNorthContainerFragment.newInstance(type)

        manager.beginTransaction()
                .replace(R.id.fragment_container_id, southNorthFragment!!)
                .commitNowAllowingStateLoss()
    }

    override fun setup() {
        // Does nothing until attachFragment has run.
        southNorthFragment?.refreshMinuteChart()
    }
}
