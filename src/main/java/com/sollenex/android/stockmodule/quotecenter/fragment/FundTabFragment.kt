/*
 * Hosts two tabs in a view pager with a MagicIndicator on top. Page 0 is a
 * QuoteCenterItemFragment2 built with "FUND", and page 1 comes from AppRouter.getHomeFragment().
 * Page fragments are cached in a SparseArray keyed by position and created on demand by the pager
 * adapter. The content view is inflated only once; setupIndicator builds the pager before the
 * indicator, because the navigator and ViewPagerHelper need it. Page selection reports tracking
 * events, and scrolling inside the item fragment shifts the indicator vertically.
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
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.NavigatorFactory
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager
import com.sollenex.temp.Refreshable
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class FundTabFragment : BaseLazyTabFragment() {

    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: TabFragmentPagerAdapter? = null

    private var indicator: MagicIndicator? = null

    // last scroll state reported by the view pager
    var currentTab = 0

    /**
     * These titles feed the pager titles, the navigator, getTitle and the tracking properties, so
     * their order must match the positions in createPageFragment.
     */
    private val tabTitles = arrayOf("场内", "场外")

    /**
     * Keys are pager positions; page 0 is added during setup and the others when the adapter first
     * asks for them.
     */
    private val fragments = SparseArray<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reusing the stored contentView keeps the pager and indicator from being built again when
        // the view is recreated.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.quote_center_cn_page, container, false)
            setupIndicator()
        }
        return contentView
    }

    /**
     * Positions other than 0 and 1 give null; getCount limits the pager to the two titles.
     */
    private fun createPageFragment(position: Int): Fragment? {
        return when (position) {
            0 -> QuoteCenterItemFragment2.newInstance("FUND")
            1 -> AppRouter.getHomeFragment()
            else -> null
        }
    }

    private fun setupViewPager() {
        if (fragments.size() <= 0) {
            fragments.put(0, createPageFragment(0))
        }
        viewPager = contentView?.findViewById(R.id.view_pager)
        val adapter = object : TabFragmentPagerAdapter(childFragmentManager) {
            override fun getFragment(position: Int): Fragment {
                // Missing pages are created lazily here, so the cache fills as the pager asks for
                // each position.
                if (fragments[position] == null) {
                    fragments.put(position, createPageFragment(position))
                }
                // This runs on every getFragment call; the hasListener check inside keeps a
                // fragment from getting a second listener.
                bindFragmentScroll(position)
                return fragments[position]
            }

            override fun getCount() = tabTitles.size

            override fun getPageTitle(position: Int): CharSequence? {
                return this@FundTabFragment.tabTitles[position]
            }
        }
        pagerAdapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                val fragment = fragments.valueAt(position)
                if (fragment is QuoteCenterItemFragment2) {
                    fragment.loadPageHeader("quote")
                }
                // currentTab holds the last scroll state, and 0 is ViewPager's idle state, so this
                // event is sent only when a page is selected without a drag in progress.
                if (currentTab == 0) {
                    val event = TrackEvent(2800, 212)
                    event.addProperty("tab", tabTitles[position])
                    EventFacade.report(event)
                }
                trackTabClick(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                currentTab = state
            }
        })
        viewPager?.setPageCanScroll(false)
        viewPager?.setOnlySwipeOutNeverSwipeInner(true)
        addFragment(adapter)
        viewPager?.setAdapter(adapter)
    }

    private fun trackTabClick(position: Int) {
        // Tab-click tracking is skipped while this fragment is not visible to the user.
        if (!isUserVisible) {
            return
        }
        val event = TrackEvent(2800, 214)
        event.addProperty("tab", tabTitles[position])
        EventFacade.report(event)
    }

    private fun setupIndicator() {
        setupViewPager()
        indicator = contentView?.findViewById(R.id.indicator)
        indicator?.setNavigator(NavigatorFactory.instance.createFixedWidthNavigator(viewPager, context, tabTitles))
        ViewPagerHelper.bind(indicator, viewPager)
    }

    private fun bindFragmentScroll(position: Int) {
        val fragment = fragments[position]
        if (fragment is QuoteCenterItemFragment2) {
            val quoteTabs: QuoteCenterItemFragment2 = fragment
            if (!quoteTabs.hasListener()) {
                quoteTabs.setListener(object: QuoteCenterItemFragment2.Factory.Listener {
                    override fun onSwitch(offset: Int, tag: String) {
                        // The indicator moves up by the reported offset; for example, an offset of
                        // 40 sets y to -40.
                        indicator?.y = -offset.toFloat()
                    }

                    override fun onReset(tag: String) {
                        // Resets y to 0 unless it is already 0.
                        if (indicator == null || indicator!!.y != 0.0f) {
                            indicator?.y = 0.0f
                        }
                    }

                })
            }
        }
    }

    override fun getTitle(): String? {
        // Falls back to the first title while the pager is not yet set up.
        return tabTitles[viewPager?.currentItem ?: 0]
    }

    override fun refreshCurrentFragment() {
        // Going through the adapter creates the page's fragment if it is missing; viewPager!!
        // requires that setupViewPager has already run.
        val fragment = pagerAdapter?.getFragment(viewPager!!.currentItem)
        if (fragment is Refreshable) {
            (fragment as Refreshable).refresh()
        }
    }
}
