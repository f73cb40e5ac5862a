/*
 * Hosts a two-tab pager of quote lists, one per tab title, with a magic indicator bound to it.
 * onCreateView inflates the layout once and then calls setupIndicator, which builds the pager and
 * adapter first and only then attaches the indicator to that pager. Tab fragments are created on
 * demand and kept in fragmentCache by position, so adapter lookups, page changes and tab
 * reselection all work on the same instances. On a page change the newly shown list is refreshed
 * and tracking events are reported, using pagerScrollState to decide whether one of them is sent.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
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

class OtcBondFragment  : BaseLazyTabFragment(){

    private var viewPager:MultiPurposeViewPager? = null
    private var pagerAdapter: TabFragmentPagerAdapter? = null
    private var indicator: net.lucode.hackware.magicindicator.MagicIndicator? = null
    private val tabTitles = arrayOf("新三板", "债券")
    /**
     * Tab fragments keyed by pager position; entries persist for the fragment's lifetime, so the
     * adapter never rebuilds a tab it has already made.
     */
    private val fragmentCache: SparseArray<Fragment> = SparseArray<Fragment>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // contentView survives view destruction, so a later onCreateView returns the existing
        // hierarchy without rebuilding the pager or indicator.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.quote_center_page_middle_common, container, false)
            setupIndicator()
        }
        return contentView
    }

    private fun setupViewPager() {
        // Tab 0 is created eagerly on first setup; other tabs are made the first time the adapter
        // asks for them.
        if (fragmentCache.size() <= 0) {
            fragmentCache.put(0, createTabFragment(0))
        }
        val fragmentManager: FragmentManager = childFragmentManager
        viewPager = contentView?.findViewById(R.id.view_pager)
        pagerAdapter = object : TabFragmentPagerAdapter(fragmentManager) {
            override fun getFragment(position: Int): Fragment {
                // The first request for position 1 calls createTabFragment(1) and stores the
                // result; later requests return that cached instance.
                if (fragmentCache.get(position) == null) {
                    fragmentCache.put(position, createTabFragment(position))
                }
                return fragmentCache.get(position)
            }

            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabTitles[position]
            }
        }
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // The newly selected list gets the "quote" header and is refreshed, so its data is
            // current when it is shown.
            override fun onPageSelected(position: Int) {
                val fragment: Fragment? = fragmentCache.valueAt(position)
                if (fragment is QuoteListFragment) {
                    fragment.setupHeader("quote")
                    fragment.refresh()
                }
                // Event 212 is sent only when the last recorded scroll state is idle at selection
                // time; event 214 below is sent whatever the scroll state, but only while the
                // fragment is user-visible.
                if (pagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    val event = TrackEvent(2800, 212)
                    event.addProperty("tab", tabTitles[position])
                    EventFacade.report(event)
                }
                reportTabEvent(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                pagerScrollState = state
            }
        })
        viewPager?.setPageCanScroll(false)
        viewPager?.setOnlySwipeOutNeverSwipeInner(true)
        addFragment(pagerAdapter)
        viewPager?.setAdapter(pagerAdapter)
    }

    /**
     * Position 0 and 1 map to the two list types; any other position yields null.
     */
    private fun createTabFragment(position: Int): Fragment? {
        return when (position) {
            0 -> QuoteListFragment.newInstance("LIST_TYPE_OC")
            1 -> QuoteListFragment.newInstance("LIST_TYPE_BOND")
            else -> null
        }
    }

    /**
     * Written by onPageScrollStateChanged and read in onPageSelected; it starts idle, before any
     * scroll has happened.
     */
    var pagerScrollState = ViewPager.SCROLL_STATE_IDLE
    /**
     * 切换顶部tab的时候数据统计
     * @param position pagerPosition
     */
    private fun reportTabEvent(position: Int) {
        if (!isUserVisible) return
        val event = TrackEvent(2800, 214)
        event.addProperty("tab", tabTitles[position])
        EventFacade.report(event)
    }

    private fun setupIndicator() {
        // The pager must exist before the indicator, since both the navigator and
        // ViewPagerHelper.bind take viewPager.
        setupViewPager()
        indicator = contentView?.findViewById(R.id.indicator)
        indicator?.setNavigator(
            NavigatorFactory.createFixedWidthNavigator(viewPager, context, tabTitles)
        )
        ViewPagerHelper.bind(indicator, viewPager)
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun onTabReselected() {
        // getFragment creates the current tab if it isn't cached yet; the reselect is forwarded
        // only when that tab implements Refreshable.
        val fragment: Fragment? = pagerAdapter?.getFragment(viewPager!!.currentItem)
        if (fragment is Refreshable) {
            (fragment as Refreshable).onTabReselected()
        }
    }

    override fun getTitle(): String {
        // Falls back to the first title when the pager hasn't been set up.
        return tabTitles[viewPager?.currentItem ?: 0]
    }

    /**
     * Looks views up in the fragment's view and memoizes them by id; a null lookup is stored but
     * retried on the next call, since only a non-null entry skips the lookup. Returns null when
     * the fragment has no view.
     */
    override fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var resultView: View? = viewCache!!.get(resId)
        if (resultView == null) {
            val fragmentView = view ?: return null
            resultView = fragmentView.findViewById(resId)
            viewCache?.put(resId, resultView)
        }
        return resultView
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Cached views belong to the destroyed hierarchy, so they are dropped here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
