/*
 * Hosts a two-tab futures page: a view pager whose child fragments are created on demand and
 * cached by tab position, with a tab indicator bound to it. onCreateView inflates the layout once
 * and then runs initIndicator, which builds the pager and adapter before attaching the indicator.
 * A page-change listener records the pager's scroll state and, on each selection, reports tracking
 * events with the tab's event name. Refresh requests from the parent are passed to the current
 * child if it implements Refreshable.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.adapter.TabFragmentPagerAdapter
import com.sollenex.android.stockmodule.util.NavigatorFactory
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager
import com.sollenex.temp.Refreshable
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class FuturesPageFragment : BaseLazyTabFragment() {
    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: TabFragmentPagerAdapter? = null
    private var indicator: MagicIndicator? = null
    /**
     * Written by the page-change listener and read in onPageSelected, so the "shown" event is only
     * reported when the pager is idle at the moment a page is selected.
     */
    private var scrollState = ViewPager.SCROLL_STATE_IDLE

    private val tabTitles = arrayOf("国际期货", "国内期货")
    private val tabEventNames = arrayOf("国际期货", "国内期货")

    /**
     * Cache of child fragments keyed by tab position (0 or 1), filled lazily by createFragment.
     */
    private val fragments = SparseArray<Fragment>()

    fun setScrollState(scrollState: Int) {
        this.scrollState = scrollState
    }

    fun getScrollState(): Int {
        return scrollState
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated only once and reused if the fragment's view is created again, so
        // the pager, adapter and fragment cache are built a single time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.quote_center_cn_page, container, false)
            initIndicator()
        }
        return contentView
    }

    /**
     * Stores the new fragment in the cache itself and returns it; any position other than 0 or 1
     * yields null and leaves the cache unchanged.
     */
    private fun createFragment(position: Int): Fragment? {
        when (position) {
            0 -> {
                fragments.put(position, QuoteCenterFuturesFragment.newInstance())
                return fragments[position]
            }
            1 -> {
                fragments.put(position, QuoteCenterFuturesDomesticFragment())
                return fragments[position]
            }
        }
        return null
    }

    private fun initViewPager() {
        // Makes sure the first tab's fragment exists before the adapter is attached.
        if (fragments.size() <= 0) {
            fragments.put(0, createFragment(0))
        }
        viewPager = contentView?.findViewById(R.id.view_pager)
        val adapter = object : TabFragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // Creates a tab's fragment only when the pager first asks for it; a null from
                // createFragment would make the !! below throw.
                if (fragments[position] == null) {
                    fragments.put(position, createFragment(position))
                }
                return fragments[position]!!
            }

            override fun getCount(): Int = tabTitles.size

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }
        }
        pagerAdapter = adapter
        viewPager?.setPageCanScroll(false)
        viewPager?.setOnlySwipeOutNeverSwipeInner(true)
        addFragment(adapter)
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                setScrollState(state)
            }

            override fun onPageSelected(position: Int) {
                // valueAt reads the cache by index order rather than by key.
                val fragment = fragments.valueAt(position)
                if (fragment is QuoteCenterItemFragment2) {
                    (fragment as QuoteCenterItemFragment2).loadPageHeader("quote")
                }
                // Selected without an ongoing swipe
                if (getScrollState() == ViewPager.SCROLL_STATE_IDLE) {
                    trackTabShown(position)
                }

                trackTabClick(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    private fun trackTabShown(pos: Int) {
        EventFacade.report(TrackEvent(2800, 212).apply { addProperty("tab", tabEventNames[pos]) })
    }

    private fun trackTabClick(pos: Int) {
        // The click event is reported only while this fragment is visible to the user.
        if (!isUserVisible) return
        EventFacade.report(TrackEvent(2800, 214).apply { addProperty("tab", tabEventNames[pos]) })
    }

    private fun initIndicator() {
        // Must run first: the navigator and ViewPagerHelper.bind below both need the view pager
        // set up here.
        initViewPager()
        indicator = contentView?.findViewById(R.id.indicator)

        indicator?.navigator = NavigatorFactory.createFixedWidthNavigator(viewPager,
                context, tabTitles)
        // Forwards the pager's scroll and selection callbacks to the indicator so it follows page
        // changes.
        ViewPagerHelper.bind(indicator, viewPager)
    }

    /**
     * Falls back to the first tab's name when the pager is not set.
     */
    override fun getTitle(): String = tabEventNames[viewPager?.currentItem ?: 0]

    override fun refreshCurrentFragment() {
        val adapter = pagerAdapter ?: return

        // Throws if the pager is missing; getItem also creates and caches the fragment if it does
        // not exist yet.
        val curFragment = adapter.getItem(viewPager?.currentItem ?: throw NullPointerException())

        if (curFragment is Refreshable) {
            (curFragment as Refreshable).refreshCurrentFragment()
        }
    }
}
