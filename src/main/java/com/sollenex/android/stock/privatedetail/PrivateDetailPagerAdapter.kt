/*
 * Pager adapter that shows a single page: the tab fragment built at construction for the given
 * symbol. ViewPager's calls drive one shared fragment transaction. instantiateItem and destroyItem
 * open it lazily and queue an add or remove, and finishUpdate commits it at once and clears it.
 * setPrimaryItem moves menu visibility and the user-visible hint to the current page, and
 * returning POSITION_NONE makes every data-set change destroy and re-add the page.
 */
package com.sollenex.android.stock.privatedetail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

class PrivateDetailPagerAdapter(private var context: Context, private var fragmentManager: FragmentManager, private var symbol: String) : PagerAdapter() {
    private var currentFragment: Fragment? = null

    private var fragmentTransaction: FragmentTransaction? = null
    private var tabFragment: PrivateDetailTabFragment? = null

    init {
        tabFragment = PrivateDetailTabFragment.newInstance(symbol)
    }

    /**
     * Ignores position, so every position gets the same instance created in init.
     */
    fun getFragment(position: Int): PrivateDetailTabFragment? {
        return tabFragment
    }

    override fun getCount(): Int {
        return 1
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return ""
    }

    /**
     * Pages are added by container id, so a container without an id fails here before any
     * transaction starts.
     */
    override fun startUpdate(container: ViewGroup) {
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction()
        }

        val tab = getFragment(position)
        // A page restored by the fragment manager after recreation is replaced by this adapter's page.
        val restored = fragmentManager.findFragmentById(container.id)
        if (restored != null && restored !== tab) {
            fragmentTransaction!!.remove(restored)
        }
        // New pages start hidden, and setPrimaryItem later makes the current one visible.
        tab!!.setMenuVisibility(false)
        tab.userVisibleHint = false
        fragmentTransaction!!.add(container.id, tab)

        return tab
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val fragment = item as Fragment
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction()
        }
        fragmentTransaction!!.remove(fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        val fragment = item as Fragment
        // Acts only when the primary page changes: the old page loses its menu and visible hint
        // before the new page gains them.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment!!.setMenuVisibility(false)
                currentFragment!!.userVisibleHint = false
            }
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentFragment = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        if (fragmentTransaction != null) {
            // Applies the queued adds and removes immediately, even after state is saved. Clearing
            // the field makes the next update open a new transaction.
            fragmentTransaction!!.commitNowAllowingStateLoss()
            fragmentTransaction = null
        }
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return (item as Fragment).view === view
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged always remove the page and instantiate it again.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
