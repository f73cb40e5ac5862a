/*
 * Feeds a ViewPager from a caller-owned list of fragments, with each page and the page count read
 * straight from that list.
 */
package com.sollenex.android.community.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class HomePagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    // 不在列表中的 fragment 返回 POSITION_NONE，让 ViewPager 重建该页
    override fun getItemPosition(obj: Any): Int {
        // indexOf compares with equals, so a fragment still in the list reports its current index
        // even after the list is reordered.
        val position = fragments.indexOf(obj)
        return if (position == -1) PagerAdapter.POSITION_NONE else position
    }
}
