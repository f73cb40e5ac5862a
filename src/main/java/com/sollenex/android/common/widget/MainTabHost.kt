/*
 * Builds the app's bottom tab bar from a fixed set of tag-keyed tabs, each with a Lottie icon and
 * a label, and restyles them whenever the selected tag changes. setupFragmentHost must run first
 * so re-selecting a tab can reach its fragment; setupTabs then creates the tabs and paints the
 * initial state. EventBus events drive the home tab's refresh animation and external tab switches.
 * The home icon plays fixed 34-frame segments of one animation, picked from the isRefreshing
 * state.
 */
package com.sollenex.android.common.widget

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.fragment.FundContainerFragment
import com.sollenex.android.community.home.HomeFragment
import com.sollenex.android.community.home.event.ClickEvent
import com.sollenex.android.community.home.event.RefreshEvent
import com.sollenex.android.community.my.MyHomeFragment
import com.sollenex.android.community.timeline.event.HomeTabSwitchEvent
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioCombinationFragment
import com.sollenex.android.trade.fragment.TradeHomeFragment
import com.sollenex.temp.AppBaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 自定义主页底部tab的控件.
 */
class MainTabHost : SNBFragmentTabHost {

    /**
     * Kept separately because the refresh handlers animate the home tab whichever tab is being
     * rebuilt.
     */
    private var homeTabView: View? = null

    /**
     * Captured in setupFragmentHost; while it is null, re-selecting the current tab falls through
     * to the normal switch.
     */
    private var fragmentManager: FragmentManager? = null

    /**
     * True while the home tab shows its refresh state; show and hide use it as a guard so each
     * transition plays once.
     */
    private var isRefreshing = false

    /**
     * 存放tab对应的view.
     */
    private val tabViews = HashMap<String, View>()

    /**
     * 当前的tab的tag.
     */
    private var currentTag = HOME_TAG

    /**
     * tag切换事件.
     */
    private val tabChangeListener: (String) -> Unit = { tag ->
        currentTag = tag
        for (key in tabViews.keys) {
            // Every tab is visited on each change, so exactly one tab is drawn selected and all
            // the others are reset.
            val view = tabViews[key]
            if (currentTag == key) {
                onTabSelected(key, view)
            } else {
                onTabDeselected(key, view)
            }
        }
        if (PORTFOLIO_TAG == currentTag) {
            EventFacade.report(TrackEvent(
                1000,
                2))
        } else if (MY_TAG == currentTag) {
            // 添加日志收集 event_oid 1000_66
            EventFacade.report(TrackEvent(
                1000,
                66))
        } else if (FUND_TAG == currentTag) {
            EventFacade.report(TrackEvent(
                1111,
                0))
        } else if (HOME_TAG != currentTag) {
            if (TRADE_TAG == currentTag) {
                EventFacade.report(TrackEvent(
                    1000,
                    5))
                // Besides the tracking event, opening the trade tab records a boolean flag in
                // shared prefs.
                val timelineNewUserTradeTabShowKey = "timeline_new_user_trade_tab_show"
                SnowballPrefs.getEditor().putBoolean(timelineNewUserTradeTabShowKey, true)
            }
        }
    }

    constructor(context: Context) : super(context) {
        EventBus.getDefault().register(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        EventBus.getDefault().register(this)
    }

    /**
     * 设置首页动画.
     */
    private fun setHomeIconFrames(animationIndex: Int) {
        // Segment n covers frames (n-1)*34 to n*34-1: 1 gives 0..33, 2 gives 34..67, 3 gives
        // 68..101 and 4 gives 102..135.
        val animationLength = 34
        homeTabView?.findViewById<LottieAnimationView>(R.id.tab_icon)?.setMinAndMaxFrame((animationIndex - 1) * animationLength, animationIndex *
            animationLength - 1)

    }

    /**
     * 创建tab,填充控件.
     */
    fun setupTabs(tradeBundle: Bundle, defaultTag: String) {
        // home tab icon
        homeTabView = createTabView(HOME_TAG)
        // The order of addFragmentTab calls fixes the tab indices that setCurrentTab and
        // HomeTabSwitchEvent use.
        addFragmentTab(newTabSpec(HOME_TAG).setIndicator(homeTabView), HomeFragment::class.java, null)
        tabViews[HOME_TAG] = homeTabView!!

        // portfolio tab icon
        val portfolioTabView = createTabView(PORTFOLIO_TAG)
        addFragmentTab(newTabSpec(PORTFOLIO_TAG).setIndicator(portfolioTabView),
            PortfolioCombinationFragment::class.java,
            getPortfolioBundle())
        tabViews[PORTFOLIO_TAG] = portfolioTabView

        // cash tab icon
        if (RemoteConfigSync.getInstance().isFundTabShown) {
            // The fund tab is optional, so the indices after it shift: trade is index 3 with it
            // and index 2 without it.
            val cashTabView = createTabView(FUND_TAG)
            val cashTabSpec = newTabSpec(FUND_TAG).setIndicator(cashTabView)
            addFragmentTab(cashTabSpec, FundContainerFragment::class.java, null)
            tabViews[FUND_TAG] = cashTabView
        }
        // trade tab icon
        val tradeTabView = createTabView(TRADE_TAG)
        addFragmentTab(newTabSpec(TRADE_TAG).setIndicator(tradeTabView),
            TradeHomeFragment::class.java,
            tradeBundle)
        tabViews[TRADE_TAG] = tradeTabView

        // my tab icon
        val myTabView = createTabView(MY_TAG)
        addFragmentTab(newTabSpec(MY_TAG).setIndicator(myTabView),
            MyHomeFragment::class.java, null)
        tabViews[MY_TAG] = myTabView


        // Invoking the listener directly only updates the tab views, currentTag and tracking; it
        // does not make the host switch tabs.
        setOnTabChangedListener(tabChangeListener)
        // switch tab
        tabChangeListener.invoke(defaultTag)
    }

    /**
     * 创建tab的view.
     */
    private fun createTabView(tag: String): View {
        // Inflated with no parent; setIndicator hands the view to the tab host, which attaches it.
        val result = View.inflate(context, R.layout.common_main_tab_item, null)

        result.findViewById<LottieAnimationView>(R.id.tab_icon)?.setAnimation(getTabIconPath(tag))
        result.findViewById<TextView>(R.id.tab_name)?.text = getTabTitle(tag)

        return result
    }

    /**
     * 根据tag来取不同的tab标题.
     */
    private fun getTabTitle(tag: String): String {

        return when (tag) {
            MY_TAG -> "我的"
            PORTFOLIO_TAG -> "行情"
            HOME_TAG -> "星桥"
            TRADE_TAG -> "交易"
            // Any tag not listed here gets a fallback title.
            FUND_TAG -> "基金"
            else -> "abc"
        }
    }

    private fun getPortfolioBundle(): Bundle {
        val bundle = Bundle()
        val portfolioPageTypeConfig = StockPreferences.getPortfolioPageType(1)

        // The portfolio fragment gets its page type through this argument when its tab is created.
        bundle.putInt("arg_page_type", portfolioPageTypeConfig)
        return bundle
    }

    /**
     * 获取不同tab对应的icon的路径.
     */
    private fun getTabIconPath(tag: String): String {
        val dayNight = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
            "_night"
        } else ""

        // The "_tag" suffix is stripped to form the asset name, so HOME_TAG in night mode loads
        // "lottie/main/home_night.json".
        return "lottie/main/${tag.replace("_tag", "")}$dayNight.json"
    }

    /**
     * tag选中.
     */
    private fun onTabSelected(key: String, view: View?) {
        LogManager.debug("select tag $key")
        if (view != null) {
            val icon = view.findViewById<LottieAnimationView>(R.id.tab_icon)
            if (icon != null) {
                // Selecting home while a refresh is showing holds segment 4, the refresh pose,
                // instead of the normal segment 1.
                if (key == HOME_TAG && isRefreshing) {
                    setHomeIconFrames(4)
                } else if (key == HOME_TAG) {
                    setHomeIconFrames(1)
                }
                icon.playAnimation()
            }
        }
        if (view != null) {
            val tabNameView = view.findViewById<TextView>(R.id.tab_name)
            if (tabNameView != null) {
                if (key == HOME_TAG && isRefreshing) {
                    tabNameView.text = "刷新"
                } else if (key == HOME_TAG) {
                    tabNameView.text = "星桥"
                }
                // Every selected tab gets the same highlight colour; only the home label text
                // changes.
                tabNameView.setTextColor(ResourceUtil.getColor(R.color.blu_level2))
            }
        }
    }

    /**
     * tag取消选择.
     */
    private fun onTabDeselected(key: String, view: View?) {
        LogManager.debug("unselect tag $key")
        if (view != null) {
            val icon = view.findViewById<LottieAnimationView>(R.id.tab_icon)
            if (icon != null) {
                if (key == HOME_TAG && isRefreshing) {
                    setHomeIconFrames(4)
                } else if (key == HOME_TAG) {
                    setHomeIconFrames(1)
                }
                // Rewinds to the first frame of the current segment and stops, so a deselected
                // icon rests at its starting pose.
                icon.frame = icon.minFrame.toInt()
                icon.pauseAnimation()
            }
        }
        if (view != null) {
            val tabNameView = view.findViewById<TextView>(R.id.tab_name)
            if (tabNameView != null) {
                if (key == HOME_TAG) {
                    tabNameView.text = "星桥"
                }
                // Casts the context to Activity, so the host must be created with an Activity
                // context.
                tabNameView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1,
                    context as Activity))
            }
        }
    }

    /**
     * 处理首页刷新事件.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeTabIconChangeEvent(event: RefreshEvent) {
        // Refresh events are dropped while another tab is selected, so isRefreshing only changes
        // while home is current.
        if (currentTag != HOME_TAG) {
            // refresh events are ignored when home tab is not selected.
            return
        }
        if (event.toRefresh) {
            showRefreshIcon()
        } else {
            hideRefreshIcon()
        }
    }

    /**
     * 处理首页切换事件.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeTabSwitch(event: HomeTabSwitchEvent) {
        if (event.index >= 0) {
            // Negative indices are ignored; valid ones go through the overridden setCurrentTab.
            setCurrentTab(event.index)
        }
    }

    /**
     * 显示刷新.
     */
    private fun showRefreshIcon() {
        if (isRefreshing) {
            return
        }
        isRefreshing = true
        val homeTabView = this.homeTabView
        if (homeTabView != null) {
            val icon = homeTabView.findViewById<LottieAnimationView>(R.id.tab_icon)
            if (icon != null) {
                // Segment 2 plays the change from the normal icon to the refresh icon.
                setHomeIconFrames(2)
                icon.playAnimation()
            }
        }
        if (homeTabView != null) {
            val tabNameView = homeTabView.findViewById<TextView>(R.id.tab_name)
            if (tabNameView != null) {
                tabNameView.text = "刷新"
            }
        }
    }

    /**
     * 隐藏刷新.
     */
    private fun hideRefreshIcon() {
        if (!isRefreshing) {
            return
        }
        isRefreshing = false

        val homeTabView = this.homeTabView
        if (homeTabView != null) {
            val icon = homeTabView.findViewById<LottieAnimationView>(R.id.tab_icon)
            if (icon != null) {
                // Segment 3 plays the change back to the normal icon.
                setHomeIconFrames(3)
                icon.playAnimation()
            }
        }
        if (homeTabView != null) {
            val tabNameView = homeTabView.findViewById<TextView>(R.id.tab_name)
            if (tabNameView != null) {
                tabNameView.text = "星桥"
            }
        }
        // The ClickEvent is posted only after a real refresh-to-normal change, because the guard
        // above returns first otherwise.
        EventBus.getDefault().post(ClickEvent())
    }

    /**
     * 设置当前的tab，屏蔽部分防止崩溃的异常.
     */
    override fun setCurrentTab(index: Int) {
        // Choosing the tab that is already current, with a known fragment manager, lets a fragment
        // implementing RetryCallback retry and skips the normal switch. Index -1 always goes to
        // the superclass.
        if (index != -1 && index == currentTab) {
            val fragmentManager = this.fragmentManager
            if (fragmentManager != null) {
                val fragment = fragmentManager.findFragmentByTag(currentTabTag)
                if (fragment is AppBaseFragment.RetryCallback) {
                    fragment.onRetry()
                }
                return
            }
        }
        try {
            // An IllegalStateException from the fragment switch is logged and swallowed, so the
            // tab may stay unchanged.
            super.setCurrentTab(index)
        } catch (e: IllegalStateException) {
            LogManager.error(e)
        }
    }

    /**
     * 设置当前的fragment的manager.
     */
    override fun setupFragmentHost(context: Context, manager: FragmentManager, containerId: Int) {
        // Stored before delegating, so setCurrentTab can look up the current fragment by its tag.
        fragmentManager = manager
        super.setupFragmentHost(context, manager, containerId)
    }

    /**
     * 处理附加到窗口时的异常.
     */
    override fun onAttachedToWindow() {
        // Detaching unregisters this view, so reattaching registers it again; the check prevents a
        // second registration when the constructor already did it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        try {
            super.onAttachedToWindow()
        } catch (t: Throwable) {
            // Any Throwable from the superclass attach is logged instead of thrown.
            LogManager.error(t)
        }

    }

    /**
     * 解除EventBus注册.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    companion object {

        /**
         * Tag values double as asset names once "_tag" is removed, and must match the lottie files
         * under lottie/main.
         */
        const val HOME_TAG = "home_tag"
        const val MY_TAG = "my_tag"
        const val PORTFOLIO_TAG = "portfolio_tag"
        const val FUND_TAG = "fund_tag"
        const val TRADE_TAG = "trade_tag"
    }
}
