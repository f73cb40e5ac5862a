/*
 * Shows two quote tabs in a view pager, creating each child fragment when it is first needed and
 * caching it in a sparse array keyed by page position. The first onCreateView inflates the layout,
 * builds the pager and then binds the tab indicator to it, so the pager has to exist before the
 * indicator. Every child gets one shared header scroll listener that moves the indicator up and
 * down. It acts only when the tag sent by the child matches currentTabKey, which page selection
 * keeps up to date. Page selection also sends tracking events, one of them only when the recorded
 * scroll state is idle.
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
import com.sollenex.android.stockmodule.quotecenter.fragment.QuoteCenterItemFragment2.Factory.Listener as HeaderScrollListener
import com.sollenex.android.stockmodule.util.NavigatorFactory
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager
import com.sollenex.temp.Refreshable

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class QuoteCenterTabFragment : BaseLazyTabFragment() {

    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: TabFragmentPagerAdapter? = null
    private var indicator: MagicIndicator? = null
    private var scrollListener: HeaderScrollListener? = null
    /**
     * Last state given to onPageScrollStateChanged or setScrollState. It starts at 0, which is
     * ViewPager.SCROLL_STATE_IDLE, so the first selection counts as idle.
     */
    private var scrollState: Int = 0

    private val tabTitles = arrayOf("港股", "沪深港通")
    /**
     * Event names for each tab, in the same index order as tabTitles and tabKeys. getTitle also
     * returns these.
     */
    private val eventTabNames = arrayOf("港股", "港股沪深港通")
    /**
     * Child fragments by page position, filled on demand by the adapter's getFragment.
     */
    private val fragments = SparseArray<Fragment?>()
    private var tabKeys = arrayOf("HK", "GGT")
    /**
     * Key of the visible tab. Header scroll callbacks whose tag differs from this key are ignored.
     */
    private var currentTabKey = "HK"

    override fun onShow() {
    }

    override fun onHide() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Setup runs only while contentView is null; otherwise the existing view is returned
        // unchanged and nothing is set up again.
        if (contentView == null) {
            contentView = inflater.inflate(
                R.layout.quote_center_cn_page,
                container,
                false
            )
            setupIndicator()
        }
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Position 0 gives the HK list and 1 gives GGT; any other position gives null.
     */
    private fun createTabFragment(position: Int): Fragment? {
        return when (position) {
            0 -> QuoteCenterItemFragment2.newInstance("HK", "2")
            1 -> QuoteCenterItemFragment2.newInstance("GGT", "2")
            else -> null
        }
    }

    private fun setupViewPager() {
        // Caches page 0 before the adapter is attached.
        if (fragments.size() <= 0) {
            fragments.put(0, createTabFragment(0))
        }
        viewPager = contentView?.findViewById(R.id.view_pager)
        val adapter = object : TabFragmentPagerAdapter(childFragmentManager) {
            // Creates a missing page on the first request and attaches the shared listener again
            // every time a page is fetched. The !! depends on createTabFragment returning a
            // fragment for every position below getCount.
            override fun getFragment(position: Int): Fragment {
                if (fragments[position] == null) {
                    fragments.put(position, createTabFragment(position))
                }
                attachScrollListener(position)
                return fragments[position]!!
            }

            override fun getCount() = tabTitles.size

            override fun getPageTitle(position: Int) = tabTitles[position]

        }
        pagerAdapter = adapter

        // 禁止内部swipe
        viewPager?.setPageCanScroll(false)
        viewPager?.setOnlySwipeOutNeverSwipeInner(true)

        addFragment(adapter)
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state

            }

            // currentTabKey changes first so the listener filters by the new tab, then the header
            // is loaded. Event 212 is sent only when the last recorded scroll state is idle, while
            // event 214 is sent on every selection.
            override fun onPageSelected(position: Int) {
                currentTabKey = tabKeys[position]
                val fragment = fragments.valueAt(position)
                if (fragment is QuoteCenterItemFragment2) {
                    fragment.loadPageHeader("quote")
                }
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    val event = TrackEvent(2800, 212)
                    event.addProperty("tab", eventTabNames[position])
                    EventFacade.report(event)
                }
                reportTabEvent(position)
            }

        })
    }

    private fun reportTabEvent(position: Int) {
        val event = TrackEvent(2800, 214)
        event.addProperty("tab", eventTabNames[position])
        EventFacade.report(event)
    }

    private fun setupIndicator() {
        // The navigator and ViewPagerHelper.bind both take viewPager, so it must be set up first.
        setupViewPager()

        indicator = contentView?.findViewById(R.id.indicator)
        indicator?.navigator = NavigatorFactory.instance.createFixedWidthNavigator(
            viewPager,
            context,
            tabTitles
        )
        ViewPagerHelper.bind(indicator, viewPager)

    }

    private fun createScrollListener(): HeaderScrollListener {
        return object : HeaderScrollListener {
            override fun onSwitch(offset: Int, tag: String) {
                if (tag != currentTabKey) {
                    return
                }
                // Moves the indicator up with the header: an offset of 40 sets y to -40.
                indicator?.y = -1f * offset
            }

            override fun onReset(tag: String) {
                if (tag != currentTabKey) {
                    return
                }
                // Writes y only when the indicator is not already back at 0.
                if (indicator?.y != 0f) {
                    indicator?.y = 0f
                }
            }
        }
    }

    private fun attachScrollListener(position: Int) {
        // Both tabs share one listener instance, and the tag argument tells their callbacks apart.
        if (scrollListener == null) {
            scrollListener = createScrollListener()
        }
        val fragment = fragments[position]
        if (fragment is QuoteCenterItemFragment2) {
            fragment.setListener(scrollListener!!)
        }
    }

    override fun getTitle(): String? {
        // Uses position 0 when the pager is not set yet.
        return eventTabNames[viewPager?.currentItem ?: 0]
    }

    override fun refreshCurrentPage() {
        // Goes through the adapter, so a page that does not exist yet is created and given the
        // listener before it is refreshed. The !! throws if viewPager is null.
        val fragment = pagerAdapter?.getFragment(viewPager!!.currentItem)
        if (fragment is Refreshable) {
            fragment.refreshCurrentPage()
        }
    }

    fun getScrollState(): Int {
        return scrollState
    }

    /**
     * Changing the recorded state decides whether the next page selection sends event 212.
     */
    fun setScrollState(scrollState: Int) {
        this.scrollState = scrollState
    }
}
