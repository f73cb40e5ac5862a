/*
 * Shows a three-tab pager of list fragments for one market type and one source string, both read
 * from the arguments in onCreate. onCreateView inflates the layout once, and initViews wires the
 * pager, the tab indicator and an adapter that builds child fragments lazily through
 * createFragment. isPageLevelOne chooses which of two fragment sets fills the tabs. The chosen tab
 * is kept in companion fields for each source and restored during setup, and onResume can then
 * override it with a one-time pending tab taken from TopListCache.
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
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.util.NavigatorFactory
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class GgtPageFragment : BaseLazyTabFragment() {
    private var indicator: MagicIndicator? = null
    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: TabFragmentPagerAdapter? = null
    /**
     * Despite the name, this holds the last scroll state from onPageScrollStateChanged, not a page
     * index.
     */
    private var currentPosition: Int = 0
    private var viewCache: HashMap<Int, View?>? = null

    // 市场类型，取值与 getMarketCode 对应
    private var type: Int = 1
    private var ggtSource = "1"
    private var isPageLevelOne = true

    val tabTitles = arrayOf(
        "当日成交",
        "30日成交",
        "涨幅榜"
    )

    private val fragments = SparseArray<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was not built with a Bundle, as newInstance does.
        type = arguments!!.getInt("KEY_TYPE", type)
        ggtSource = arguments!!.getString("KEY_GGT_SOURCE", ggtSource)
        isPageLevelOne = arguments!!.getBoolean("KEY_IS_PAGE_LEVEL_ONE", isPageLevelOne)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // contentView is kept across view recreation, so the layout is inflated and initViews runs
        // only the first time.
        if (contentView == null) {
            contentView =
                themedInflater.inflate(
                    R.layout.quote_center_ggt_page,
                    container,
                    false
                )
            initViews()
        }

        return contentView
    }

    private fun initViews() {
        val view = contentView
        viewPager = view?.findViewById(R.id.view_pager)
        pagerAdapter = object : TabFragmentPagerAdapter(childFragmentManager) {
            override fun getFragment(position: Int): Fragment {
                // Each position's child fragment is created once and cached in the SparseArray, so
                // later calls get the same instance.
                if (fragments[position] == null) {
                    fragments.put(position, createFragment(position))
                }

                return fragments[position]
            }

            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }
        }

        viewPager?.setPageCanScroll(false)
        viewPager?.setOnlySwipeOutNeverSwipeInner(true)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                saveSelectedIndex(position)

                // The analytics event is sent only when the last recorded scroll state is idle, so
                // selections that arrive while a drag or settle is in progress are not reported.
                if (currentPosition == ViewPager.SCROLL_STATE_IDLE) {
                    val event = TrackEvent(2800, 118)
                    event.addProperty("tab", TopListCache.getIndicatorName(this@GgtPageFragment.getMarketCode(type)))
                    event.addProperty("tab_name", TopListCache.getTurnoverPeriodTitle(position))
                    event.addProperty("type", TopListCache.getMarketLabel("GGT", ggtSource))
                    event.addProperty("source", if (isPageLevelOne) "1" else "2")
                    EventFacade.report(event)
                }
                if (currentPosition < 0) {
                    currentPosition = 0
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                currentPosition = state
            }
        })

        // addFragment is given the adapter before it is attached to the pager.
        addFragment(pagerAdapter)
        viewPager?.adapter = pagerAdapter

        indicator = view?.findViewById(R.id.indicator)
        indicator?.setNavigator(
            NavigatorFactory.createFixedWidthNavigator(
                viewPager,
                context,
                tabTitles
            )
        )
        ViewPagerHelper.bind(indicator, viewPager)

        // Restores the tab saved for this source; for a source other than "1" or "2" this is tab
        // 0.
        viewPager?.currentItem = getSavedIndex()
    }

    private fun createFragment(position: Int): Fragment? {
        // Top-level pages use turnover and stock top-list fragments. Other pages use the
        // all-top-list variants with the same period arguments, 1 and 30 days for tabs 0 and 1.
        if (isPageLevelOne) {
            when (position) {

                0 -> {
                    return GgtTurnoverFragment.newInstance(type, 1, ggtSource)
                }

                1 -> {
                    return GgtTurnoverFragment.newInstance(type, 30, ggtSource)
                }

                2 -> {

                    return StockTopListFragment.newInstance(
                        "GGT",
                        getMarketCode(type),
                        ggtSource
                    )
                }

                else -> return null
            }
        } else {
            when (position) {
                0 -> {
                    return GGTAllTopListFragment.newInstance(type, 1, ggtSource)
                }

                1 -> {
                    return GGTAllTopListFragment.newInstance(type, 30, ggtSource)
                }

                2 -> {

                    return TopListFragment.newInstance(
                        "GGT",
                        getMarketCode(type),
                        ggtSource
                    )
                }

                else -> return null
            }
        }

    }

    fun getCurrentTabIndex(): Int {
        return viewPager?.currentItem ?: 0
    }

    override fun onResume() {
        super.onResume()

        applyPendingTab()
    }

    fun applyPendingTab() {
        // A pending tab is keyed by source and type through appendIndex. It is removed as it is
        // read, so it applies once, and a negative value is ignored.
        if (TopListCache.categoryIndexMap.containsKey(
                TopListCache.appendIndex(
                    ggtSource,
                    type
                )
            )
        ) {
            val tab =
                TopListCache.categoryIndexMap.remove(TopListCache.appendIndex(ggtSource, type))
            if (tab != null && tab >= 0) {
                viewPager?.currentItem = tab
            }
        }
    }

    override fun refreshCurrentPage() {
        // Uses the adapter's cache, so a fragment not yet shown is created here before it is
        // refreshed.
        val fragment = if (pagerAdapter != null) pagerAdapter!!.getFragment(viewPager!!.currentItem) else null
        // Each tab class has its own reload method, and GGTAllTopListFragment restarts from the
        // first page.
        if (fragment is GgtTurnoverFragment) {
            fragment.loadData()
        } else if (fragment is GGTAllTopListFragment) {
            fragment.reloadFromFirstPage()
        } else if (fragment is StockTopListFragment) {
            fragment.refresh()
        }else if (fragment is TopListFragment) {
            fragment.refresh()
        }
    }

    fun restoreSavedIndex() {
        // false jumps straight to the saved tab without animation.
        viewPager?.setCurrentItem(getSavedIndex(), false)
    }

    private fun saveSelectedIndex(index: Int) {
        // Only sources "1" and "2" keep a selection. Because the fields live in the companion
        // object, every instance with the same source shares it.
        when (ggtSource) {
            "1" -> hgtSavedIndex = index
            "2" -> sgtSavedIndex = index
        }
    }

    private fun getSavedIndex(): Int {
        when (ggtSource) {
            "1" -> return hgtSavedIndex
            "2" -> return sgtSavedIndex
        }
        return 0
    }

    private fun getMarketCode(type: Int): String {
        // For example, type 3 maps to "ggth", and any value outside 1 to 4 falls back to "hgt",
        // the same as type 1.
        return when (type) {
            1 -> "hgt"
            2 -> "sgt"
            3 -> "ggth"
            4 -> "ggts"
            else -> "hgt"
        }
    }

    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // A view id with no match is stored as null, and a null read looks the id up again, so
        // misses are retried on every call.
        var view = viewCache!![viewId]
        if (view == null) {
            // Returns null while the fragment has no view, without adding anything to the cache.
            view = getView() ?: return null
            view = view.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here stops lookups from returning views of the destroyed hierarchy.
        clearViewCache()
    }

    companion object {
        /**
         * tab defaults to 0 and isPageLevelOne to true, so callers usually pass only type and
         * source.
         */
        fun newInstance(
            type: Int,
            ggtSource: String,
            tab: Int = 0,
            isPageLevelOne: Boolean = true
        ): GgtPageFragment {
            val fragment = GgtPageFragment()
            val arguments = Bundle()
            arguments.putInt("KEY_TYPE", type)
            arguments.putInt("KEY_GGT_INDEX", tab)
            arguments.putString("KEY_GGT_SOURCE", ggtSource)
            arguments.putBoolean("KEY_IS_PAGE_LEVEL_ONE", isPageLevelOne)
            fragment.arguments = arguments
            return fragment
        }

        // 按 ggtSource 记住上次选中的 tab
        private var hgtSavedIndex = 0
        private var sgtSavedIndex = 0
    }
}
