/*
 * Serves a list of StockStatusItemFragment pages to a ViewPager through FragmentPagerAdapter,
 * returning the page at each position and using the list size as the page count.
 */
package com.sollenex.android.stock.stockdetail.status.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sollenex.android.stock.stockdetail.hotstatus.StockStatusItemFragment

/**
 * Keeps the list it is given, so its positions match the caller's indices into that list.
 */
class StockStatusPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<StockStatusItemFragment>) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
