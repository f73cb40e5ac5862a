/*
 * Serves a fixed list of StockStatusFragment pages to a ViewPager by position; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page in view reaches the resumed state.
 */
package com.sollenex.android.stock.privatedetail.feed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DetailFragmentAdapter(fm: FragmentManager, private val fragments: ArrayList<StockStatusFragment>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
