/*
 * Shows a stock's status timelines as swipeable tabs inside a bottom sheet, and restyles the
 * sheet's header as it slides. The sheet drives it: onStateChanged stores the quote and calls
 * initTabs, which restores the saved tab order and selection from preferences, builds one
 * StockStatusItemFragment per timeline type, then wires the ViewPager and the MagicIndicator
 * titles to the same indices. tabNames, tabTypes, pageFragments and currentTab are shared index
 * for index by the pager, the indicator, the refresh button and getTitle. Page changes reach each
 * page through PlaybackCallback and are reported as tracking events. onSlide only changes the
 * visibility, alpha and backgrounds of the header views.
 */
package com.sollenex.android.stock.stockdetail.status.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.rensara.framework.base.mvp.LazyFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerScaleTransitionPagerTitleView
import com.sollenex.android.commonui.magicindicator.RightCornerMarkerTitleViewBuilder
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.stockdetail.hotstatus.StockStatusItemFragment
import com.sollenex.android.stockmodule.symbol.SymbolHolder
import com.sollenex.community.bottomSheet.BottomSheetListener2
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.stock.StockQuote
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Tabbed list of stock statuses shown in the stock detail bottom sheet.
 */
class StockStatusFragment : LazyFragment(), BottomSheetListener2 {

    private val magicIndicator: MagicIndicator by bindView(R.id.stock_status_indicator)
    private val viewPager: ViewPager by bindView(R.id.stock_status_view_pager)

    /**
     * Header views switched by onSlide: the expand pair shows as the sheet opens, and the
     * collapsed pair and the handle show as it closes.
     */
    private val expandTitle: View by bindView(R.id.expand_title)
    private val collapsedTitle: View by bindView(R.id.collapsed_title)
    private val expandBackground: View by bindView(R.id.expand_background)
    private val collapsedBackground: View by bindView(R.id.collapsed_background)
    private val titleHandle: View by bindView(R.id.title_handle)

    /**
     * Set only by onStateChanged. buildPageFragments asserts it is non-null, so initTabs must not
     * run before a quote arrives.
     */
    private var quote: StockQuote? = null
    /**
     * Set by onError and posted in a SymbolHolder event when the collapsed title is tapped. It is
     * null until onError runs.
     */
    private var symbol: String? = null
    private var initialTab: Int = 0
    /**
     * Index into tabNames, tabTypes and pageFragments for the shown page. The refresh button,
     * getTitle and initTabs read it.
     */
    private var currentTab: Int = 0
    /**
     * Last bottom-sheet state passed to onStateChanged. While it is 0, every state change rebuilds
     * the tabs.
     */
    private var lastIndex: Int = 0
    /**
     * Set by a title view's onPageSwitch, then read and cleared by the next onPageSelected to fill
     * the operation property of the switch event.
     */
    private var userOperated: Boolean = false

    // Timeline type of each tab, in the same order as tabNames
    private val tabTypes = mutableListOf(3, 0, 1)
    private val tabNames = mutableListOf("关注", "推荐", "新帖")

    /**
     * One page per entry of tabTypes, refilled in place by buildPageFragments. The pager adapter
     * is handed this same list.
     */
    private val pageFragments = arrayListOf<StockStatusItemFragment>()

    private var pageChangeListener: ViewPager.OnPageChangeListener? = null


    /**
     * Reads the requested tab from arguments, where the !! throws if none were set, and wires the
     * header buttons. The tabs wait for onStateChanged.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        initialTab = arguments!!.getInt(ARG_SELECT_TAB)
        bindClickListeners()
    }

    /**
     * Order matters: names and types must be restored before the selection is resolved against
     * them, and the pages must be built before the pager adapter and the indicator read them.
     */
    private fun initTabs() {
        restoreTabNames()
        restoreSelectedTab()
        buildPageFragments()
        setupViewPager()
        setupMagicIndicator()
        // setupViewPager sets currentItem before it adds its listener, so the first page gets no
        // onPageSelected and is told here that it is selected.
        if (currentTab < 0) {
            currentTab = 0
        }
        (pageFragments[currentTab] as PlaybackCallback).onBecameSelected()
    }

    /**
     * The saved value is a comma-separated list of names. For example, "新帖,推荐" gives tabNames [新帖,
     * 推荐] and tabTypes [1, 0]. Unknown names are dropped, and a missing or empty value keeps the
     * defaults.
     */
    private fun restoreTabNames() {
        val tabNameStr = PreferenceHelper.getString("stock_status_tabs", "")
        if (tabNameStr.isNullOrEmpty()) return
        val tabNames = tabNameStr.split(",")
        if (tabNames.isEmpty()) return
        // Both lists are cleared and filled together, so they stay the same length and aligned by
        // index.
        this.tabNames.clear()
        tabTypes.clear()
        tabNames.forEach {
            when (it) {
                "关注" -> {
                    this.tabNames.add("关注")
                    tabTypes.add(3)
                }
                "推荐" -> {
                    this.tabNames.add("推荐")
                    tabTypes.add(0)
                }
                "新帖" -> {
                    this.tabNames.add("新帖")
                    tabTypes.add(1)
                }
            }
        }
    }

    /**
     * Defaults to "推荐". Falls back to the first tab if that name was dropped from tabNames.
     */
    private fun restoreSelectedTab() {
        val tabSelected =
            PreferenceHelper.getString("status_item_tab_name_selected", "推荐")
        // For example, a saved "推荐" with tabNames [新帖, 推荐] gives index 1.
        currentTab = tabNames.indexOf(tabSelected).coerceAtLeast(0)

    }

    private fun bindClickListeners() {
        // Posts the symbol recorded by onError on the default EventBus.
        collapsedTitle.setOnClickListener {
            org.greenrobot.eventbus.EventBus.getDefault().post(SymbolHolder(symbol))
        }

        expandTitle.findViewById<ImageView>(R.id.refresh_status).setOnClickListener {
            // A spin that is still running makes this tap a no-op, so taps during the 400 ms
            // rotation neither refresh nor report.
            if (it.animation != null && !it.animation.hasEnded()) {
                return@setOnClickListener
            }
            val rotateAnimation =
                RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation.duration = 400
            rotateAnimation.repeatCount = 0
            rotateAnimation.interpolator = LinearInterpolator()
            rotateAnimation.fillAfter = true
            it.startAnimation(rotateAnimation)

            (pageFragments[currentTab] as PlaybackCallback).onPlay()

            // title resolves to getTitle(), the name at currentTab.
            val refreshEvent = TrackEvent(1600, 203).apply {
                addProperty("symbol", quote?.symbol)
                addProperty("type", quote?.type.toString())
                addProperty("tab", title)
            }
            EventFacade.report(refreshEvent)
        }
    }

    /**
     * Page i shows timeline type tabTypes[i]. The fragments are new objects on every rebuild.
     */
    private fun buildPageFragments() {
        pageFragments.clear()
        tabTypes.forEach {
            pageFragments.add(StockStatusItemFragment.Factory.newInstance(quote!!, it))
        }
    }

    private fun setupViewPager() {
        // Without an activity it returns before touching the pager, leaving any earlier adapter
        // and listener in place.
        if (activity == null) return
        // The limit equals the tab count, for example 3, so every page stays attached while the
        // user switches tabs.
        viewPager.offscreenPageLimit = tabNames.size
        // Removing the listener from a previous initTabs keeps a rebuild from firing
        // onPageSelected once per listener.
        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        // A new adapter is made on each rebuild, over the pageFragments list that
        // buildPageFragments just refilled.
        viewPager.adapter = StockStatusPagerAdapter(childFragmentManager, pageFragments)
        viewPager.currentItem = currentTab
        val listener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // The selected page gets onBecameSelected and every other page gets onPrepare. A selection of
            // "关注" is not saved, so restoreSelectedTab never returns it from a saved choice.
            override fun onPageSelected(position: Int) {
                pageFragments.indices.forEach {
                    val fragment = pageFragments[it] as PlaybackCallback
                    if (it == position) {
                        currentTab = position
                        fragment.onBecameSelected()
                        if (tabNames[position] != "关注") {
                            PreferenceHelper.putString(
                                "status_item_tab_name_selected",
                                tabNames[position]
                            )
                        }

                        //reporter
                        val switchEvent = TrackEvent(1600, 202).apply {
                            addProperty("symbol", quote?.symbol)
                            addProperty("type", quote?.type.toString())
                            // "1" marks a switch that onPageSwitch flagged, and "2" marks any
                            // other switch.
                            addProperty("operation", if (userOperated) "1" else "2")
                            addProperty("tab", title)
                        }
                        EventFacade.report(switchEvent)
                        // Clearing the flag after the report limits it to a single switch.
                        userOperated = false
                    } else {
                        fragment.onPrepare()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        pageChangeListener = listener
        viewPager.addOnPageChangeListener(listener)
    }

    /**
     * Builds one title view per tab name and a line indicator, both colored from the activity
     * theme. Each title is tied to viewPager.
     */
    private fun setupMagicIndicator() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabNames.size
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val titleView = RightCornerMarkerTitleViewBuilder.create(context)
                    .setIndex(i)
                    .setTitle(tabNames[i])
                    .setTextSize(16)
                    .setPadding(DensityUtils.dpToPx(12f).toInt(), DensityUtils.dpToPx(12f).toInt())
                    .setNormalColor(
                        ResourceUtil.getThemeColor(
                            R.attr.attr_text_level3_color,
                            activity?.theme
                        )
                    )
                    .setSelectedColor(
                        ResourceUtil.getThemeColor(
                            R.attr.attr_text_level1_color,
                            activity?.theme
                        )
                    )
                    .setViewPager(viewPager)
                    .setScaleEnable(false)
                    .setOnPagerTitleViewClickListener(object :
                        RightCornerMarkerScaleTransitionPagerTitleView.OnMarkerClickListener {
                        override fun onMarkerShown() {

                        }

                        override fun onMarkerHidden() {

                        }

                        // Flags the coming page change as user-made for the switch event in
                        // onPageSelected.
                        override fun onPageSwitch() {
                            userOperated = true
                        }

                    })
                    .build()
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {

                // The line is 8 dp wide and 3 dp tall with 3 dp corners, drawn 10 dp from the
                // bottom offset.
                val indicator = LinePagerIndicatorBuilder.create(context)
                    .setMode(2)
                    .setLineHeight(UIUtil.dip2px(context, 3.0))
                    .setLineWidth(UIUtil.dip2px(context, 8.0))
                    .setRoundRadius(UIUtil.dip2px(context, 3.0).toFloat())
                    .setStartInterpolator(AccelerateInterpolator())
                    .setEndInterpolator(DecelerateInterpolator(2.0f))
                    .setColors(
                        ResourceUtil.getThemeColor(
                            R.attr.attr_text_level1_color,
                            activity?.theme
                        )
                    )
                    .setYOffset(UIUtil.dip2px(context, 10.0).toFloat())
                    .build()
                return indicator
            }
        })
        magicIndicator.navigator = commonNavigator
        // Marks the restored tab in the indicator directly, because the pager's currentItem was
        // set before ViewPagerHelper started listening.
        magicIndicator.onPageSelected(currentTab)
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * Only records the symbol that a tap on the collapsed title later posts.
     */
    override fun onError(symbol: String) {
        this.symbol = symbol
    }

    override fun onSlide(bottomSheet: View?, slideOffset: Float, isQuoteView: Boolean) {
        if (context == null) return
        // In the quote view the header switches at once rather than fading. Any positive offset
        // shows the expanded title and hides the handle, and 0 or below shows the collapsed title.
        // In day mode the collapsed background becomes white or the themed drawable.
        if (isQuoteView) {
            if (slideOffset > 0) {
                expandTitle.visibility = View.VISIBLE
                collapsedTitle.visibility = View.GONE
                expandTitle.alpha = 1f
                titleHandle.visibility = View.GONE
                if (!ThemeManager.getInstance().isNightModeLegacy(context)) {
                    collapsedBackground.setBackgroundColor(ResourceUtil.getColor(R.color.white))
                }
            } else {
                expandTitle.visibility = View.GONE
                collapsedTitle.visibility = View.VISIBLE
                expandTitle.alpha = 0f
                titleHandle.visibility = View.VISIBLE
                if (!ThemeManager.getInstance().isNightModeLegacy(context)) {
                    collapsedBackground.background =
                        ResourceUtil.getThemeDrawable(R.attr.attr_bg_stock_status, context!!.theme)
                }
            }
        } else {
            // Otherwise the titles crossfade. The expanded title appears from 0.5 with alpha
            // (offset-0.5)/0.5, so 0.75 gives 0.5. The collapsed title and the handle fade as
            // 1-offset/0.6, so 0.3 gives 0.5, and they hide above 0.6.
            expandTitle.visibility = if (slideOffset < 0.5f) {
                View.GONE
            } else {
                View.VISIBLE
            }
            expandTitle.alpha = (slideOffset - 0.5f) / 0.5f
            collapsedTitle.visibility = if (slideOffset > 0.6f) {
                View.GONE
            } else {
                View.VISIBLE
            }
            collapsedTitle.alpha = 1 - slideOffset / 0.6f
            titleHandle.visibility = if (slideOffset > 0.6f) {
                View.GONE
            } else {
                View.VISIBLE
            }
            titleHandle.alpha = 1 - slideOffset / 0.6f
            // Night mode fades the collapsed background as 1-offset and hides it only at exactly
            // 1. Day mode just resets its drawable.
            if (ThemeManager.getInstance().isNightModeLegacy(context)) {
                expandBackground.visibility = View.VISIBLE
                collapsedBackground.visibility =
                    if (slideOffset == 1f) View.GONE else View.VISIBLE
                collapsedBackground.alpha = 1 - slideOffset
            } else {
                collapsedBackground.background =
                    ResourceUtil.getThemeDrawable(R.attr.attr_bg_stock_status, context!!.theme)
            }
        }
        // At exactly 1 the handle shows again, overriding both branches above.
        if (slideOffset == 1f) {
            titleHandle.visibility = View.VISIBLE
        }
        // Final background pass. In night mode any nonzero offset shows the expanded background
        // and hides the collapsed one, while 0 reverses that. In day mode only exactly 1 shows the
        // expanded background; below 1 the collapsed one stays visible, and the expanded one is
        // hidden at 0 but left unchanged in between.
        if (ThemeManager.getInstance().isNightModeLegacy(context)) {
            if (slideOffset == 0f) {
                expandBackground.visibility = View.GONE
                collapsedBackground.visibility = View.VISIBLE
            } else {
                expandBackground.setBackgroundColor(
                    ResourceUtil.getThemeColor(
                        R.attr.attr_bg_color,
                        context!!.theme
                    )
                )
                expandBackground.visibility = View.VISIBLE
                collapsedBackground.visibility = View.GONE
            }
        } else {
            if (slideOffset == 1f) {
                expandBackground.setBackgroundColor(
                    ResourceUtil.getThemeColor(
                        R.attr.attr_bg_color,
                        context!!.theme
                    )
                )
                expandBackground.visibility = View.VISIBLE
                collapsedBackground.visibility = View.GONE
            } else {
                collapsedBackground.visibility = View.VISIBLE
                if (slideOffset == 0f) {
                    expandBackground.visibility = View.GONE
                }
            }
        }
    }

    override fun onStateChanged(bottomSheet: View?, newState: Int, quote: StockQuote) {
        if (context == null) return
        // Tabs are built on the first state change and rebuilt when the symbol changes
        if (lastIndex != 0) {
            // Once a nonzero state is recorded, only a new symbol rebuilds. While lastIndex stays
            // 0, every call rebuilds, even for the same symbol.
            if (this.quote?.symbol != quote.symbol) {
                this.quote = quote
                initTabs()
            }
        } else {
            this.quote = quote
            initTabs()
        }
        lastIndex = newState
    }

    /**
     * Name of the shown tab, sent as the tab property of both tracking events.
     */
    override fun getTitle(): String {
        return tabNames[currentTab]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_stock_status
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SELECT_TAB = "arg_select_tab"
        /**
         * Stores the quote under "arg_quote" and the tab under ARG_SELECT_TAB. lazyLoad reads only
         * the tab, and the quote comes instead from onStateChanged.
         */
        fun newInstance(quote: StockQuote, selectTab: Int): StockStatusFragment {
            val fragment = StockStatusFragment()
            val bundle = Bundle()
            bundle.putParcelable("arg_quote", quote)
            bundle.putInt(ARG_SELECT_TAB, selectTab)
            fragment.arguments = bundle
            return fragment
        }
    }
}
