/*
 * Hosts four quote tabs in a ViewPager with a MagicIndicator above it, building each tab fragment
 * on first use and keeping it in a SparseArray by position. Selecting a page records its market
 * code, asks the tab to load its header or data, and reports tracking events. Item tabs get one
 * shared listener that shifts the indicator vertically while their content scrolls. The listener
 * acts only for the tab whose market code matches the current selection. The content view is built
 * once and reused when the fragment's view is recreated.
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

class QuoteCenterPagerFragment : BaseLazyTabFragment() {
    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: TabFragmentPagerAdapter? = null
    private var indicator: MagicIndicator? = null
    private var tabListener: QuoteCenterItemFragment2.Factory.Listener? = null
    var scrollState: Int = 0
    /**
     * tabTitles, tabTags and marketCodes are all indexed by page position, so they must keep the
     * same length and order.
     */
    private val tabTitles = arrayOf("沪深", "板块", "科创", "沪深港通")
    private val tabTags = arrayOf("沪深", "板块", "科创", "A股沪深港通")
    private var fragments = SparseArray<Fragment>()
    /**
     * The empty code sits at the board tab's position, matching the PlateFragment created there.
     */
    private var marketCodes = arrayOf("CN", "", "KCB", "GGT")
    private var currentMarket: String? = "CN"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept, so pager and indicator setup runs only on the first
        // onCreateView.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.quote_center_cn_page, container, false)
            setupIndicator()
        }
        return contentView
    }

    private fun createFragmentAt(position: Int): Fragment? {
        return when (position) {
            0 -> QuoteCenterItemFragment2.newInstance("CN")
            1 -> PlateFragment()
            2 -> QuoteCenterItemFragment2.newInstance("KCB")
            3 -> QuoteCenterItemFragment2.newInstance("GGT", "1")
            else -> null
        }
    }

    private fun setupViewPager() {

        // Only tab 0 is created up front. Later tabs are created when the adapter first asks for
        // them.
        if (fragments.size() <= 0) fragments.put(0, createFragmentAt(0))

        viewPager = contentView?.findViewById(R.id.view_pager)
        pagerAdapter = object : TabFragmentPagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                // Tabs are created lazily and then reused. The listener is bound on every getItem
                // call, even though the same shared instance is set each time.
                if (fragments.get(position) == null) fragments.put(position, createFragmentAt(position))
                bindTabListener(position)
                return fragments.get(position)!!
            }

            override fun getCount(): Int = tabTitles.size

            override fun getPageTitle(position: Int): CharSequence? = tabTitles[position]
        }
        viewPager?.setPageCanScroll(false)
        viewPager?.setOnlySwipeOutNeverSwipeInner(true)
        addFragment(pagerAdapter!!)
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
            }

            override fun onPageSelected(position: Int) {
                currentMarket = marketCodes[position]
                // Loads the header for item tabs or the data for the board tab whenever a page is
                // selected.
                val fragment = fragments.valueAt(position)
                if (fragment is QuoteCenterItemFragment2) {
                    fragment.loadPageHeader("quote")
                } else if (fragment is PlateFragment) {
                    fragment.loadPageData("quote")
                }
                // The 212 event is reported only when no scroll is in progress at the moment of
                // selection. The 214 event below depends only on visibility.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    val event = TrackEvent(2800, 212)
                    event.addProperty("tab", tabTags[position])
                    EventFacade.report(event)
                }
                trackTabEvent(position)
            }
        })
    }

    private fun trackTabEvent(position: Int) {
        // Nothing is reported while the fragment is not visible to the user.
        if (!isUserVisible) {
            return
        }
        val event = TrackEvent(2800, 214)
        event.addProperty("tab", tabTags[position])
        EventFacade.report(event)
    }

    private fun setupIndicator() {
        // The pager must exist before the navigator is created and bound to it.
        setupViewPager()

        indicator = contentView?.findViewById(R.id.indicator)

        indicator?.navigator = NavigatorFactory.createFixedWidthNavigator(viewPager, context, tabTitles)

        ViewPagerHelper.bind(indicator, viewPager)
    }

    private fun createTabListener(): QuoteCenterItemFragment2.Factory.Listener {
        return object : QuoteCenterItemFragment2.Factory.Listener {
            override fun onSwitch(offset: Int, tag: String) {
                if (tag != currentMarket) return

                // Moves the indicator up by the scroll offset. For example, an offset of 40 sets y
                // to -40.
                indicator?.y = -offset.toFloat()
            }

            override fun onReset(tag: String) {
                if (tag != currentMarket) return

                // Resets the indicator to 0 only if it has moved.
                if (indicator != null && indicator!!.y != 0F) {
                    indicator!!.y = 0F
                }
            }
        }
    }

    private fun bindTabListener(position: Int) {
        // A single listener is created lazily and shared by all item tabs.
        if (tabListener == null) {
            tabListener = createTabListener()
        }
        val fragment = fragments.get(position)
        if (fragment is QuoteCenterItemFragment2) {
            fragment.setListener(tabListener!!)
        }
    }

    override fun getTitle(): String? {
        // Uses position 0 if the pager is not yet set.
        return tabTags[viewPager?.currentItem ?: 0]
    }

    override fun onScrollToTop() {
        // getItem may create and cache the fragment if it does not exist yet. viewPager!! throws
        // if this is called before setup.
        val fragment = pagerAdapter?.getItem(viewPager!!.currentItem)
        if (fragment is Refreshable) {
            (fragment as Refreshable).onScrollToTop()
        }
    }

    override fun onShow() {

    }

    override fun onHide() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
