/*
 * Hosts a two-tab pager of StockStatusFragment feeds inside a sliding sheet, and swaps between an
 * expanded and a collapsed header as the sheet moves. lazyLoad reads the arguments and wires the
 * header clicks, but the pages, pager and tab indicator are only built by initialize, which
 * onStateChanged triggers. The selected index is shared by the refresh button, the page listener
 * and getTitle, and it is restored from and saved to a preference by tab name. Children are driven
 * through PlaybackCallback: the shown page gets onBecameSelected or onPlay, and the others get
 * onPrepare. Tab switches and refreshes are reported as tracking events.
 */
package com.sollenex.android.stock.privatedetail.feed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.EventBus

/**
 * @Description: 私募详情-动态（热帖、新帖）
 */
class PrivateStatusFragment : LazyFragment(), BottomSheetListener2 {
    private val magicIndicator by bindView<MagicIndicator>(R.id.stock_status_indicator)
    private val viewPager by bindView<ViewPager>(R.id.stock_status_view_pager)

    private val expandTitle by bindView<View>(R.id.expand_title)
    private val collapsedTitle by bindView<View>(R.id.collapsed_title)
    private val expandBackground by bindView<View>(R.id.expand_background)
    private val collapsedBackground by bindView<View>(R.id.collapsed_background)

    private lateinit var symbol: String
    /**
     * When this is 0, header clicks go out through EventBus, and any other value uses a local
     * broadcast. When it equals 1, onSlide skips the night-mode background swapping.
     */
    private var statusType = 0

    /**
     * Index into tabNames and fragments of the page on screen. It is read by getTitle and the
     * refresh button.
     */
    private var selectedIndex = 0
    /**
     * Last state passed to onStateChanged. While it is 0, the next state change rebuilds the
     * pages.
     */
    private var lastPosition = 0
    /**
     * Set when the user taps a tab title, so the next page-selected event is reported with
     * operation 1 instead of 2. It is then cleared.
     */
    private var manualSwitch = false

    /**
     * Runs parallel to tabNames: the page at index i is created with tabTypes[i], so the first tab
     * uses type 1 and the second type 0.
     */
    private var tabTypes = arrayOf(1, 0)
    private var tabNames = arrayOf("热帖", "新帖")

    private var initialTab = 1

    /**
     * Holds one child per entry of tabTypes, in the same order. The pager adapter and the
     * selection callbacks index into this list.
     */
    private val fragments = ArrayList<StockStatusFragment>()

    override fun getTitle(): String {
        return tabNames[selectedIndex]
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_private_status
    }

    /**
     * Arguments must come from newInstance, and a missing symbol throws. The pages are not built
     * here but on the first onStateChanged.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        symbol = arguments!!.getString("arg_symbol")!!
        initialTab = arguments!!.getInt("arg_select_tab")
        statusType = arguments!!.getInt("arg_status_type")
        bindClickListeners()
    }

    /**
     * The order matters: the index must be restored before the pager and indicator read it, and
     * the fragments must exist before the adapter is built. The pager listener is added after
     * currentItem is set, so the restored page gets no onPageSelected and is told directly that it
     * is selected at the end.
     */
    private fun initialize() {
        restoreSelectedTab()
        createFragments()
        setupViewPager()
        setupIndicator()

        // 未找到已保存的标签时默认选中第一个
        if (selectedIndex < 0) {
            selectedIndex = 0
        }
        (fragments[selectedIndex] as PlaybackCallback).onBecameSelected()
    }

    private fun restoreSelectedTab() {
        // The key stores the tab name rather than its index. A stored name that is not in tabNames
        // gives indexOf -1, which is raised to 0, the first tab.
        val name = PreferenceHelper.getString("private_status_item_tab_name_selected", "热帖")
        selectedIndex = tabNames.indexOf(name).coerceAtLeast(0)
    }

    private fun bindClickListeners() {
        // Tapping the collapsed header sends the symbol out: by EventBus when statusType is 0, and
        // by a local broadcast carrying fund_symbol otherwise.
        collapsedTitle.setOnClickListener {
            if (statusType == 0) {
                EventBus.getDefault().post(com.sollenex.android.stockmodule.symbol.SymbolHolder(symbol))
            } else {
                val intent = Intent("com.sollenex.android.action.fun.expand")
                intent.putExtra("fund_symbol", symbol)
                LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
            }
        }

        expandTitle.findViewById<ImageView>(R.id.refresh_status).setOnClickListener {
            // Taps while the previous 400 ms spin is still running are ignored, so one spin leads
            // to one onPlay on the selected child and one tracking event.
            if (it.animation == null || it.animation.hasEnded()) {
                // Makes one full turn around the icon's centre. fillAfter keeps the end pose,
                // which at 360 degrees matches the start.
                val rotation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                rotation.duration = 400
                rotation.repeatCount = 0
                rotation.interpolator = LinearInterpolator()
                rotation.fillAfter = true
                it.startAnimation(rotation)
                (fragments[selectedIndex] as PlaybackCallback).onPlay()

                val event = TrackEvent(5500, 203)
                event.addProperty("symbol", symbol)
                event.addProperty("tab", title)
                EventFacade.report(event)
            }
        }
    }

    private fun createFragments() {
        // Cleared first so that a repeated initialize does not add a second set of pages.
        fragments.clear()
        tabTypes.forEach {
            fragments.add(StockStatusFragment.newInstance(symbol, it, statusType))
        }
    }

    private fun setupViewPager() {
        // Without an activity, the pager is left without an adapter or listener.
        if (activity == null) return

        // The limit equals the tab count, so both pages stay alive off screen and keep their
        // loaded feeds.
        viewPager.offscreenPageLimit = tabNames.size

        viewPager.adapter = DetailFragmentAdapter(childFragmentManager, fragments)

        viewPager.currentItem = selectedIndex

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Every child is visited. The selected one is recorded, told it is selected and
                // saved as the preferred tab, and all the others get onPrepare.
                for ((index, value) in fragments.withIndex()) {
                    val callback = value as PlaybackCallback
                    if (index == position) {
                        selectedIndex = position
                        callback.onBecameSelected()
                        PreferenceHelper.putString("private_status_item_tab_name_selected", tabNames[position])

                        val event = TrackEvent(5500, 202)
                        event.addProperty("symbol", symbol)
                        // Operation 1 marks a switch begun by tapping a title (see manualSwitch),
                        // and 2 marks any other page change.
                        event.addProperty("operation", if (manualSwitch) "1" else "2")
                        event.addProperty("tab", title)
                        EventFacade.report(event)

                        manualSwitch = false
                    } else {
                        callback.onPrepare()
                    }
                }
            }

        })

    }

    private fun setupIndicator() {
        val navigator = CommonNavigator(context)
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicatorBuilder.create(context)
                        .setMode(LinePagerIndicator.MODE_EXACTLY)
                        .setLineHeight(UIUtil.dip2px(context, 3.0))
                        .setLineWidth(UIUtil.dip2px(context, 8.0))
                        .setRoundRadius(UIUtil.dip2px(context, 3.0).toFloat())
                        .setStartInterpolator(AccelerateInterpolator())
                        .setEndInterpolator(DecelerateInterpolator(2f))
                        .setColors(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, activity?.theme))
                        .setYOffset(UIUtil.dip2px(context, 10.0).toFloat())
                        .build()
                return indicator
            }

            override fun getCount(): Int {
                return tabNames.size
            }

            // Titles use the level-3 text colour when idle and level-1 when selected, without
            // scaling. Of the marker callbacks, only onPageSwitch acts, by flagging the coming
            // switch as manual.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return RightCornerMarkerTitleViewBuilder.create(context)
                        .setIndex(index)
                        .setTitle(tabNames[index])
                        .setTextSize(16)
                        .setPadding(DensityUtils.dip2px(12f).toInt(), DensityUtils.dip2px(12f).toInt())
                        .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, activity?.theme))
                        .setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, activity?.theme))
                        .setViewPager(viewPager)
                        .setScaleEnable(false)
                        .setOnPagerTitleViewClickListener(object : RightCornerMarkerScaleTransitionPagerTitleView.OnMarkerClickListener {
                            override fun onMarkerHidden() {

                            }

                            override fun onMarkerShown() {

                            }

                            override fun onPageSwitch() {
                                manualSwitch = true
                            }

                        }).build()
            }

        }

        magicIndicator.setNavigator(navigator)
        // Marks the restored tab before binding, since the binding only follows later pager
        // changes.
        magicIndicator.onPageSelected(selectedIndex)
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * With isCollapsed true, the header snaps: any positive progress shows the expanded title
     * fully, and zero shows the collapsed one. Otherwise the titles cross-fade. The expanded title
     * shows from progress 0.5, with alpha 0 at 0.5, 0.5 at 0.75 and 1 at 1. The collapsed title
     * fades to alpha 0 by 0.6, for example 0.5 at 0.3. The night-mode backgrounds follow only when
     * statusType is not 1.
     */
    override fun onSlide(view: View?, progress: Float, isCollapsed: Boolean) {
        context ?: return

        if (isCollapsed) {
            if (progress > 0) {
                expandTitle.visibility = View.VISIBLE
                collapsedTitle.visibility = View.GONE

                expandTitle.alpha = 1f
                if (ThemeManager.getInstance().isNightModeLegacy(context)) {
                    if (this.statusType != 1) {
                        expandBackground.visibility = View.VISIBLE
                        collapsedBackground.visibility = View.GONE
                    }
                }
            } else {
                expandTitle.visibility = View.GONE
                collapsedTitle.visibility = View.VISIBLE

                expandTitle.alpha = 0f
                if (ThemeManager.getInstance().isNightModeLegacy(context)) {
                    if (this.statusType != 1) {
                        expandBackground.visibility = View.GONE
                        collapsedBackground.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            expandTitle.visibility = if (progress < 0.5f) View.GONE else View.VISIBLE
            expandTitle.alpha = (progress - 0.5f) / 0.5f

            collapsedTitle.visibility = if (progress > 0.6f) View.GONE else View.VISIBLE
            collapsedTitle.alpha = 1f - (progress / 0.6f)

            if (ThemeManager.getInstance().isNightModeLegacy(context)) {
                if (this.statusType != 1) {
                    expandBackground.visibility = View.VISIBLE
                    // The collapsed background stays visible, fading as 1 − progress, until
                    // progress reaches exactly 1.
                    collapsedBackground.visibility = if (progress == 1f) View.GONE else View.VISIBLE
                    collapsedBackground.alpha = 1f - progress
                }
            }
        }
    }

    /**
     * Any state that arrives while the recorded one is 0, including the first call, runs
     * initialize. The new state is stored afterwards.
     */
    override fun onStateChanged(view: View?, state: Int, quote: StockQuote) {
        context ?: return
        // 首次收到状态变化时才初始化页面
        if (lastPosition == 0) {
            initialize()
        }
        lastPosition = state
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onError(symbol: String) {
    }

    companion object {
        /**
         * statusType defaults to 0. selectTab is stored under arg_select_tab and read back into
         * initialTab.
         */
        fun newInstance(symbol: String, selectTab: Int,statusType:Int = 0): PrivateStatusFragment {
            val fragment = PrivateStatusFragment()
            val args = Bundle()
            args.putString("arg_symbol", symbol)
            args.putInt("arg_select_tab", selectTab)
            args.putInt("arg_status_type", statusType)
            fragment.arguments = args
            return fragment
        }
    }
}
