/*
 * Shows hot-stock lists in four swipeable tabs. Each tab is backed by a HotStockListView, and the
 * inner pager adapter adds its content view to the ViewPager and removes it again. onCreate reads
 * the launch source, builds the tab views, wires the pager and tab indicator, then binds the
 * collapsing header, and each step reads state the earlier one set. Only the first tab carries a
 * type tag: tapping it while selected opens a popup menu that writes currentType, passes it to the
 * first list view as its market filter and refreshes that list. Tab selections, settled swipes and
 * type picks are reported through EventFacade.
 */
package com.sollenex.android.stockmodule.quotecenter.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.viewpagerindicator.TabPageIndicatorWithTag
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.view.HotStockListView
import com.sollenex.android.stockmodule.view.HotStockTypeTagView

class QuoteCenterHotStockListActivity : StockModuleBaseActivity() {

    companion object QuoteCenterHotStockListActivityLauncher {
        /**
         * Stores source under key_source; readSourceFromIntent copies it into sourceTag, which
         * every tab view receives when it is constructed.
         */
        fun launch(context: Context, source: String) {
            val intent = Intent(context, QuoteCenterHotStockListActivity::class.java)
            intent.putExtra("key_source", source)
            context.startActivity(intent)
        }
    }

    private var titleView: TextView? = null
    private var backView: ImageView? = null
    private var appBarLayout: AppBarLayout? = null
    private var bannerView: ImageView? = null

    private var tabIndicator: TabPageIndicatorWithTag? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: HotStockPagerAdapter? = null
    /**
     * The four list views in tab order; the pager adapter maps a page position straight to this
     * index, and only index 0 ever receives the type filter.
     */
    private var tabViews: Array<HotStockListView>? = null
    /**
     * Created lazily on the first type-menu request and reused afterwards, so the click listeners
     * on its items are attached once.
     */
    private var stockTypePopupWindow: PopupWindowWithMask? = null
    private var typeMenuShowing = false
    fun isTypeMenuShowing(): Boolean = typeMenuShowing
    fun setTypeMenuShowing(showing: Boolean) { typeMenuShowing = showing }
    private var hotEventReported = false
    fun isHotEventReported(): Boolean = hotEventReported
    fun setHotEventReported(reported: Boolean) { hotEventReported = reported }
    /**
     * Collapse distance in pixels at which the title reaches full opacity; 86dp is 258px on a
     * density-3 screen.
     */
    private val scrollThreshold = DisplayUtils.dipToPxFloat(86F)
    /**
     * Serves both as the off-screen page limit and as the adapter's page count, and it must match
     * the size of tabViews because the adapter indexes that array by page position.
     */
    private val preloadLimit = 4
    /**
     * Kept when the launching intent carries no key_source extra.
     */
    private var sourceTag = "source_quote_center"
    /**
     * Current type filter for the first tab; it is also compared with each menu TextView's tag to
     * choose the highlight colour.
     */
    private var currentType = "全部" // type筛选

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote_center_hot_stock_list)
        supportActionBar?.hide()
        // Must run before initTabViews because the tab views copy sourceTag when built, and the
        // pager setup in turn needs tabViews filled before the adapter creates pages.
        readSourceFromIntent()
        initTabViews()
        initViewPagerAndIndicator()
        bindViews()
    }

    private fun readSourceFromIntent() {
        intent?.apply {
            if (hasExtra("key_source")) {
                sourceTag = getStringExtra("key_source")!!
            }
        }
    }

    //region init
    private fun bindViews() {
        appBarLayout = findViewById(R.id.appBarLayout)
        titleView = findViewById(R.id.title)
        backView = findViewById(R.id.back)
        backView?.setOnClickListener { finish() }

        val shareView = findViewById<ImageView>(R.id.share)
        shareView?.setOnClickListener {
            if (AppRouter.getAppInfo() != null) {
                AppRouter.getAppInfo()!!.resumePage(this)
            }
        }

        titleView?.alpha = 0.0f
        appBarLayout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Fraction of the threshold scrolled; with a 258px threshold an offset of -129
                // gives 0.5, which switches to the dark icons while the title is half visible.
                val ratio = Math.abs(verticalOffset) * 1.0f / scrollThreshold
                titleView?.alpha = ratio
                if (ratio >= 0.5f) {
                    backView?.setImageResource(R.drawable.nav_icon_back)
                    shareView?.setImageResource(
                        ResourceUtil.getThemeResourceId(
                            R.attr.attr_hot_stock_share,
                            theme
                        )
                    )
                } else {
                    backView?.setImageResource(R.drawable.nav_icon_back_white)
                    shareView?.setImageResource(R.drawable.hot_stock_share_default)
                }
            }

        })
    }

    private fun initTabViews() {
        tabViews = arrayOf(
            HotStockListView(this, "hot_1h", sourceTag),
            HotStockListView(this, "hot_delta", sourceTag),
            HotStockListView(this, "hot_tweet", sourceTag),
            HotStockListView(this, "hot_follow", sourceTag)
        )
    }

    private fun initViewPagerAndIndicator() {
        pagerAdapter = HotStockPagerAdapter()
        bannerView = findViewById(R.id.banner)
        viewPager = findViewById(R.id.view_pager)
        // With the off-screen limit equal to the page count, every list page stays attached once
        // created instead of being destroyed on swipe.
        viewPager!!.apply {
            offscreenPageLimit = preloadLimit
            adapter = pagerAdapter
        }
        tabIndicator = findViewById(R.id.indicator)
        tabIndicator!!.apply {
            // Only tab 0 receives a tag view, so the type tag and its menu exist for the first tab
            // alone.
            setTagView(0, HotStockTypeTagView(this@QuoteCenterHotStockListActivity))
            setViewPager(viewPager)
            setTextBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_bg_color, this@QuoteCenterHotStockListActivity))
            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    tabViews?.apply {
                        // Notifies the newly selected list view, guarded against positions beyond
                        // the array.
                        if (position < size) {
                            this[position].onSelected()
                        }

                        // The tag shows the current type only while the first tab is selected and
                        // is cleared to an empty title on the other tabs.
                        if (position == 0) {
                            updateTypeTagTitle(currentType)
                        } else {
                            updateTypeTagTitle("")
                        }

                        val event = TrackEvent(1620, 2)
                        event.addProperty("tab_name", (viewPager?.currentItem).getTitle())
                        EventFacade.report(event)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Reported each time scrolling settles to idle, tagged with whichever page is
                    // current at that moment.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        val event = TrackEvent(1620, 1)
                        event.addProperty("tab_name", (viewPager?.currentItem).getTitle())
                        event.addProperty("gesture", "滑动")
                        EventFacade.report(event)
                    }
                }

            })

            // tab点击：切换页面，或在当前页弹出type菜单/刷新
            for (index in 0 until pagerAdapter!!.count) {
                // Tapping another tab switches to it; tapping the current tab opens the type menu
                // if its tag is shown, and otherwise refreshes that tab's list.
                val tabView = tabIndicator?.getTabView(index)
                tabView?.setOnClickListener {
                    if (index != viewPager!!.currentItem) {
                        viewPager!!.currentItem = index
                    } else {
                        val tagView = tabView.tagView
                        if (tagView != null && tagView is HotStockTypeTagView && tagView.isTagShown) {
                            showTypeMenuPopup(tagView)
                        } else {
                            tabViews!![index].refresh()
                        }
                    }
                }
            }

            // 默认type筛选
            updateTypeTagTitle(currentType)

            // 初始化打点
            val event = TrackEvent(1620, 2)
            // Reports the starting page explicitly, because ViewPager does not call onPageSelected
            // for its initial page.
            event.addProperty("tab_name", (0).getTitle())
            EventFacade.report(event)

            setOnTabReselectedListener(object : TabPageIndicatorWithTag.OnTabReselectedListener {
                override fun onTabReselected(index: Int) {
                    // Refreshes the current page's list when the indicator reports a reselected
                    // tab, bounded by the array size.
                    viewPager?.currentItem?.let {
                        tabViews?.apply {
                            if (it < size) {
                                this[it].refresh()
                            }
                        }
                    }
                }
            })
        }
    }

    //endregion

    //region title
    private fun updateTypeTagTitle(markerFilter: String) {
        // Does nothing until the indicator is bound; after that, tab 0 is assumed to exist and to
        // hold the tag view set during pager setup.
        val indicator = tabIndicator ?: return
        val tabView = indicator.getTabView(0)!!
        val tagView = tabView.tagView
        if (tagView != null && tagView is HotStockTypeTagView) {
            tagView.updateType(markerFilter, this)
        }
    }

    //endregion

    //region popup
    private fun showTypeMenuPopup(tagView: HotStockTypeTagView) {
        // Copies the tag's type into currentType before highlighting, so the menu marks the type
        // the tag currently shows.
        currentType = tagView.type
        if (stockTypePopupWindow == null) {
            createTypeMenu()
        }
        val popupWindow = stockTypePopupWindow
        val container = popupWindow!!.contentView
        val typeList = container.findViewById<ViewGroup>(R.id.type_list)!!
        refreshTypeTextColors(typeList)
        val location = IntArray(2)
        tagView.getLocationInWindow(location)
        // Anchors the menu below the tag, shifted 35dp to the left.
        popupWindow.showAsDropDown(
            tagView,
            -DisplayUtils.dipToPxFloat(35F).toInt(),
            0
        )
    }

    private fun createTypeMenu() {
        val container = LayoutInflater.from(this).inflate(
            R.layout.hot_stock_type_menu,
            null
        ) as ViewGroup
        // Focusable and outside-touchable, so a tap outside the menu dismisses it without picking
        // a type.
        stockTypePopupWindow = PopupWindowWithMask(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val width = DisplayUtils.dipToPxFloat(80F).toInt()
        val popupWindow = stockTypePopupWindow
        popupWindow!!.apply {
            contentView = container
            setWidth(width)
            setBackgroundDrawable(ColorDrawable(0))
            isFocusable = true
            isOutsideTouchable = true
        }
        // Each TextView child stands for one type, and its tag string is the type name used for
        // matching and filtering.
        val typeList = container.findViewById<ViewGroup>(R.id.type_list)!!
        refreshTypeTextColors(typeList)
        for (position in 0 until typeList.childCount) {
            val typeView = typeList.getChildAt(position)
            if (typeView is TextView) {
                typeView.setOnClickListener {
                    val typeName = it.tag.toString()
                    // Picking the type that is already current changes nothing and only dismisses
                    // the menu.
                    if (typeName != currentType) {
                        currentType = typeName
                        refreshTypeTextColors(typeList)
                        // tab title
                        updateTypeTagTitle(currentType)
                        // Only the first list view receives the new filter and reloads; the other
                        // tabs keep their content.
                        tabViews!!.apply {
                            get(0).setMarketFilter(currentType)
                            get(0).refresh()
                        }
                        val event = TrackEvent(1620, 5)
                        event.addProperty("tab", currentType)
                        EventFacade.report(event)
                    }
                    stockTypePopupWindow?.dismiss()
                }
            }
        }
    }

    private fun refreshTypeTextColors(typeList: ViewGroup) {
        for (index in 0 until typeList.childCount) {
            val typeView = typeList.getChildAt(index)
            if (typeView is TextView) {
                // Children whose tag equals currentType get the highlight colour; when none match,
                // all of them use the theme's normal text colour.
                if (typeView.tag.toString() == currentType) {
                    typeView.setTextColor(ResourceUtil.getColor(R.color.blu_level2))
                } else {
                    typeView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, this@QuoteCenterHotStockListActivity))
                }
            }
        }
    }

    //endregion

    inner class HotStockPagerAdapter : PagerAdapter() {

        override fun getPageTitle(position: Int): CharSequence? {
            return (position).getTitle()
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            // The page count is fixed at preloadLimit rather than read from the size of tabViews.
            return preloadLimit
        }

        /**
         * Each page is a list view's content view added directly to the container, and that view
         * is also the returned page key that isViewFromObject compares by equality.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return if (position < preloadLimit) {
                val tabView = tabViews?.get(position)?.getContentView()
                tabView?.apply {
                    container.addView(this)
                } ?: super.instantiateItem(container, position)
            } else {
                super.instantiateItem(container, position)
            }
        }

        /**
         * Removes the same content view that instantiateItem added; positions at or beyond the
         * limit have nothing to remove.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (position < preloadLimit) {
                val tabView = tabViews?.get(position)?.getContentView()
                tabView?.apply {
                    container.removeView(this)
                }
            }
        }

    }

}
