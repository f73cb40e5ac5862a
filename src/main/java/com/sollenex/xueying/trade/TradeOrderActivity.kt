/*
 * Shows the trade history screen as a two-tab ViewPager, with today's orders from
 * TradeOrderListFragment and past transactions from TransactionListFragment. Both fragments are
 * built for the TradeAccount carried in the intent extra. A MagicIndicator with a
 * SnowballNavigator draws tab titles from the titles array, which onCreate swaps for paper
 * accounts before the indicator is built. An "extra_type" of "history" moves the pager to the
 * second tab. Every page selection reports a TrackEvent that is named from the pager adapter's
 * titles.
 */
package com.sollenex.xueying.trade

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.sollenex.android.commonui.magicindicator.SnowballPagerTitleViewBuilder
import com.sollenex.android.commonui.magicindicator.SnowballNavigator
import com.sollenex.android.commonui.magicindicator.SnowballNavigatorAdapter
import com.sollenex.android.commonui.magicindicator.SnowballPagerTitleView
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.base.XYModuleBaseActivity
import com.sollenex.xueying.trade.fragment.TradeOrderListFragment
import com.sollenex.xueying.trade.fragment.TransactionListFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * 交易历史记录界面
 */
class TradeOrderActivity : XYModuleBaseActivity(), OrderActionListener {

    /**
     * Created lazily on first use in initIndicator, after the activity has a context.
     */
    private val mNavigator: SnowballNavigator by lazy { SnowballNavigator(this) }
    private val fragments = ArrayList<Fragment>()
    /**
     * The navigator adapter reads these for tab count and text; only onCreate replaces them, for
     * paper accounts.
     */
    var titles = arrayOf("今日订单", "历史成交")
        private set
    /**
     * Read from the intent extra on every access, so each call to account or isPtAccount fetches
     * it again.
     */
    override val account: TradeAccount
        get() = intent.getParcelableExtra(OrderActionListener.EXTRA_ACCOUNT_VALUE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_trade_activity_trade_history)
        initBackButton()
        setTitle(getString(R.string.order_trade_history))

        // This has to come before initIndicator, because the navigator adapter builds its title
        // views from titles.
        if (account.isPtAccount()) {
            titles = arrayOf("今日模拟", "历史模拟")
        }

        initIndicator()
        initViewPager()

        // 根据外部传进来的参数上，决定打开今日订单还是历史记录
        val type = intent?.getStringExtra("extra_type")
        // Any other value, or a missing extra, leaves the pager on tab 0; with the fixed count of
        // 2, "history" selects index 1.
        if (type == "history") {
            val count = findViewById<SwitchSwipeEnableViewPager>(R.id.pager)!!.adapter?.count
            if (count!! > 1) {
                findViewById<SwitchSwipeEnableViewPager>(R.id.pager)!!.currentItem = 1
            }
        }
    }

    private fun initBackButton() {
        setupActionBar()
        findViewById<View>(R.id.action_bar_back)!!.setOnClickListener { finish() }
    }

    private fun initIndicator() {
        // The same color state list is passed as both the normal and the selected color.
        val colorStateList = ResourceUtil.getThemeColor(R.attr.attr_blk_level1, theme)

        mNavigator.setFollowTouch(false)
        mNavigator.setNavigatorAdapter(object : SnowballNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun createTitleView(context: Context, index: Int): SnowballPagerTitleView {
                // The title builder has no line width: the 24 of the line under the tab is the
                // navigator's indicator, not the title's.
                return SnowballPagerTitleViewBuilder.create(context).setIndex(index)
                        .setHorizontalPadding(DisplayUtils.dipToPxFloat(10f).toInt())
                        .setText(titles[index])
                        .setTextSize(15)
                        .setNormalColor(colorStateList)
                        .setSelectedColor(colorStateList)
                        .setViewPager(findViewById<View>(R.id.pager) as ViewPager)
                        .setOnDotDismissListener(NoopDismissListener)
                        .build()
            }


        })
        findViewById<MagicIndicator>(R.id.indicator)!!.navigator = mNavigator
        // The pager has no adapter yet at this point, so this syncs the indicator to item 0.
        findViewById<MagicIndicator>(R.id.indicator)!!.onPageSelected(findViewById<SwitchSwipeEnableViewPager>(R.id.pager)!!.currentItem)
        // Binding forwards the pager's scroll and selection callbacks to the indicator, so swipes
        // move the tab highlight.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.indicator), findViewById<SwitchSwipeEnableViewPager>(R.id.pager))
    }

    private fun initViewPager() {
        findViewById<SwitchSwipeEnableViewPager>(R.id.pager)!!.offscreenPageLimit = 0

        findViewById<SwitchSwipeEnableViewPager>(R.id.pager)!!.adapter = TabPagerAdapter(supportFragmentManager, account.isPtAccount())
        // Starts on the orders tab; onCreate may move to index 1 afterwards.
        findViewById<SwitchSwipeEnableViewPager>(R.id.pager)!!.currentItem = 0
        // 报事件
        findViewById<SwitchSwipeEnableViewPager>(R.id.pager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The listener is added before onCreate's switch to the history tab, so that
            // programmatic switch also reports an event.
            override fun onPageSelected(position: Int) {
                trackTabClick(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun trackTabClick(position: Int) {
        val event = TrackEvent(27000, 2)
        // The tab name comes from the adapter's string resources, not from the titles array, so
        // paper accounts report the same names.
        event.addProperty("tab_name", findViewById<SwitchSwipeEnableViewPager>(R.id.pager)!!.adapter?.getPageTitle(position)?.toString())
        EventFacade.report(event)
    }

    /**
     * Holds a fixed count of two pages; getItem builds a fragment for a position only when the
     * pager needs one.
     */
    inner class TabPagerAdapter (fragmentManager: FragmentManager, private val isPtAccount: Boolean) : androidx.fragment.app.FragmentPagerAdapter(fragmentManager) {
        private val pageCount = 2
        private val pageTitles = arrayOf(getString(R.string.order_orderlist), getString(R.string.order_history_transactions))

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return pageTitles[position]
        }

        /**
         * Position 0 gives today's orders and 1 the transaction list; any other index falls back
         * to the order list.
         */
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            when (position) {
                0 -> {
                    fragment = TradeOrderListFragment.newInstance(TradeOrderListFragment.defaultOrderType, account)
                }
                1 -> {
                    fragment = TransactionListFragment.newInstance(account)
                }
                else -> {
                    fragment = TradeOrderListFragment.newInstance(TradeOrderListFragment.defaultOrderType, account)
                }
            }
            return fragment
        }

        override fun getCount(): Int {
            return pageCount
        }
    }

    /**
     * Passed to each title view so that red dot dismissal does nothing.
     */
    private object NoopDismissListener : SnowballPagerTitleView.OnRedDotDismissListener {
        override fun onDismiss() {}
    }
}
