/*
 * Shows a stock's name, price, change, percent and volume in a header above a four-page ViewPager,
 * with tabs drawn by a MagicIndicator navigator. onCreate reads the quote and an optional start
 * page from the extras written by Launcher, builds the four page fragments into mTabs, then wires
 * the adapter, the page listener and the indicator, and fills the header once. The page listener
 * moves live updates between the first two pages and reports a tracking event on each selection.
 * Between onResume and onPause the activity receives EventBus quote updates for its own symbol and
 * redraws the header.
 */
package com.sollenex.android.stockmodule.stockdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.SimpleWithRedDotNavigator
import com.sollenex.android.commonui.magicindicator.SimpleWithRedDotPagerTitleView
import com.sollenex.android.commonui.magicindicator.RedDotTitleViewBuilder
import com.sollenex.android.commonui.magicindicator.RedDotNavigatorAdapter
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.stockdetail.fragment.LargeOrderFragment
import com.sollenex.android.stockmodule.stockdetail.fragment.Level2PankouZBCJFragment
import com.sollenex.android.stockmodule.stockdetail.fragment.StockPriceStatisticsFragment
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.QuoteUpdateEvent
import com.sollenex.temp.stock.QuoteUpdateHours
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Level2PanKouHistoryActivity : StockModuleBaseActivity() {
    private val stockName by bindView<TextView>(R.id.stock_name)
    private val stockPrice by bindView<TextView>(R.id.stock_price)
    private val stockChange by bindView<TextView>(R.id.stock_change)
    private val stockPercent by bindView<TextView>(R.id.stock_percent)
    private val stockVolume by bindView<TextView>(R.id.stock_volume)
    private val viewPager by bindView<ViewPager>(R.id.level2_make_deal_view_pager)
    private val pagerIndicator by bindView<MagicIndicator>(R.id.level2_make_deal_indicator)

    /**
     * Set in onCreate, then overwritten by TabPagerAdapter.instantiateItem; the first two are
     * dereferenced with !! in onPageSelected.
     */
    private var tickDealFragment: Level2PankouZBCJFragment? = null
    private var minuteDealFragment: Level2PankouZBCJFragment? = null
    private var largeOrderFragment: LargeOrderFragment? = null
    private var priceStatisticsFragment: StockPriceStatisticsFragment? = null
    /**
     * List index is the page index: 0 minute deals, 1 tick deals, 2 large orders, 3 price
     * statistics; the when branches in onPageSelected and instantiateItem depend on this order.
     */
    private var mTabs: ArrayList<Fragment>? = null
    private var titles: Array<String>? = null
    private lateinit var quote: StockQuote
    /**
     * Stays 0 when the launching intent has no "position" extra, as with Launcher.start.
     */
    private var targetTabPosition: Int? = 0
    /**
     * Given a signed value (price minus last close, change, or percent); its result is used
     * directly as a text color.
     */
    private var colorResolver = PrivilegeConfig.getInstance()

    companion object Launcher {
        // Returns without starting anything if either argument is null, so an activity started
        // through Launcher always has a "quote" extra.
        fun start(context: Context?, quote: StockQuote?) {
            if (context == null || quote == null) return
            val intent = Intent(
                context, Level2PanKouHistoryActivity::class.java
            )
            intent.putExtra("quote", quote)
            context.startActivity(intent)
        }

        // The position is not range-checked here; onCreate passes it straight to setCurrentItem,
        // so it is expected to be 0 to 3.
        fun startAtPosition(context: Context?, quote: StockQuote?, position: Int) {
            if (context == null || quote == null) return
            val intent = Intent(
                context, Level2PanKouHistoryActivity::class.java
            )
            intent.putExtra("quote", quote)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeSetContentView()
        setContentView(R.layout.activity_level2_pankou_history)
        // The quote read here is never replaced later, so its name, tick size, last close and
        // symbol stay fixed for the activity's life.
        quote = intent.getParcelableExtra("quote")
        targetTabPosition = intent.getIntExtra("position", 0)
        title = "${quote.name}-成交明细"

        titles = resources.getStringArray(R.array.level2_make_deal)
        viewPager.isEnabled = false
        mTabs = arrayListOf()


        val navigator = SimpleWithRedDotNavigator(this)
        navigator.setNavigatorAdapter(object : RedDotNavigatorAdapter() {
            override fun createTitleView(context: Context, index: Int): SimpleWithRedDotPagerTitleView {
                // Builds the tab at index from titles[index]; getCount reports the size of the
                // same array, so the string array and mTabs must both hold four entries.
                return RedDotTitleViewBuilder.create(context)
                    .setIndex(index).setViewPager(viewPager).setText((titles as Array<String>)[index]).setTextSize(15).setSelectedColor(
                        DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context)
                    ).setNormalColor(
                        DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context)
                    ).setRedDotVisible(false).build()
            }

            override fun getCount(): Int {
                return (titles as Array<String>).size
            }

            // A rounded line indicator 8dp wide and 3dp tall, offset 6dp, drawn in the primary
            // text color.
            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicatorBuilder.create(context)
                    .setLineWidth(DisplayUtils.dipToPxFloat(8f).toInt())
                    .setLineHeight(DisplayUtils.dipToPxFloat(3f).toInt())
                    .setRoundRadius(100f)
                    .setYOffset(DisplayUtils.dipToPxFloat(6f).toInt().toFloat())
                    .setColors(
                        DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context)
                    ).setMode(2)
                    .build()
                return indicator
            }
        })
        // The first two pages share a fragment class and differ only in the numeric arguments
        // passed here.
        minuteDealFragment = Level2PankouZBCJFragment.newInstance(quote, 1, 5)
        tickDealFragment = Level2PankouZBCJFragment.newInstance(quote, 2, 6)
        largeOrderFragment = LargeOrderFragment.newInstance(2, 1, quote)
        priceStatisticsFragment = StockPriceStatisticsFragment.newInstance(quote)
        // Adding in this order fixes the page index of each fragment.
        mTabs?.add(minuteDealFragment!!)
        mTabs?.add(tickDealFragment!!)
        mTabs?.add(largeOrderFragment!!)
        mTabs?.add(priceStatisticsFragment!!)

        viewPager.adapter = TabPagerAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Only pages 0 and 1 toggle updates: selecting 0 stops the tick page and starts the
            // minute page, selecting 1 does the reverse, and pages 2 and 3 leave both untouched.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        tickDealFragment!!.stopUpdates()
                        minuteDealFragment!!.startUpdates()
                    }
                    1 -> {
                        minuteDealFragment!!.stopUpdates()
                        tickDealFragment!!.startUpdates()
                    }
                }
                // Sent on every selection; the tab property is one of four labels matching page 0
                // to 3, and any other position reports the first label.
                val trackEvent = TrackEvent(1611, 2)
                trackEvent.addProperty(
                    "tab",
                    when (position) {
                        0 -> "分时成交"
                        1 -> "逐笔成交"
                        2 -> "大单明细"
                        3 -> "分价统计"
                        else -> "分时成交"
                    }
                )
                EventFacade.report(trackEvent)
            }
        })
        navigator.setAdjustMode(true)
        pagerIndicator.setNavigator(navigator)
        // ViewPagerHelper forwards the pager's scroll and selection callbacks to the indicator so
        // the tab highlight follows the page.
        ViewPagerHelper.bind(pagerIndicator, viewPager)
        // Comes after the page listener is attached so that a start page other than 0 goes through
        // onPageSelected.
        viewPager.setCurrentItem(targetTabPosition!!, true)
        // With four pages, a limit of 3 keeps every page alive whichever one is showing.
        viewPager.offscreenPageLimit = 3
        // First paint of the header from the launching quote; onQuotecUpdate repaints it
        // afterwards.
        updateQuoteViews(quote.current, quote.change, quote.percent, quote.volume)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister call in onPause, so each happens once per resume/pause cycle.
        EventBus.getDefault().register(this)
        // Sync fragment visibility with current ViewPager page
        viewPager?.let { updateFragmentVisibility(it.currentItem) }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        // Hide all fragments that might be visible
        viewPager?.let { hideAllFragments() }
    }

    /**
     * Exactly one page gets true; for currentItem 2, only the large-order page is marked visible.
     */
    private fun updateFragmentVisibility(currentItem: Int) {
        mTabs?.forEachIndexed { index, fragment ->
            fragment.userVisibleHint = (currentItem == index)
        }
    }

    private fun hideAllFragments() {
        mTabs?.forEach { fragment ->
            fragment.userVisibleHint = false
        }
    }

    override fun shouldSwipeBack(): Boolean {
        return true
    }

    /**
     * Hands out the instances built in mTabs, or keeps those the fragment manager restored, so the
     * fields used in onPageSelected refer to the pages on screen.
     */
    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * FragmentPagerAdapter calls this only when its fragment manager has no fragment for this
         * position yet.
         */
        override fun getItem(position: Int): Fragment = mTabs!![position]
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super returns either a fragment the manager already holds, for example after the
            // activity is recreated, or the one from getItem. The casts below assume the page
            // order set up in onCreate.
            val fragment = super.instantiateItem(container, position) as Fragment
            mTabs!![position] = fragment
            when (position) {
                0 -> minuteDealFragment = fragment as Level2PankouZBCJFragment
                1 -> tickDealFragment = fragment as Level2PankouZBCJFragment
                2 -> largeOrderFragment = fragment as LargeOrderFragment
                3 -> priceStatisticsFragment = fragment as StockPriceStatisticsFragment
            }
            return fragment
        }
        override fun getCount(): Int = mTabs!!.size
        /**
         * Returns null instead of failing if titles has not been set.
         */
        override fun getPageTitle(position: Int): CharSequence? = titles?.get(position)
    }

    /**
     * Name, tick size, last close and the volume formatting come from the stored quote, and only
     * the four numbers come from the caller. For current 10.5 and last close 10.0, the price color
     * comes from resolveCode(0.5).
     */
    private fun updateQuoteViews(current: Double, change: Double, percent: Float, volume: Double) {
        stockName.text = quote.name ?: "--"
        stockPrice.text = StockUtils.formatPrice(quote.getTickSize(), current)
        stockPrice.setTextColor(colorResolver.resolveCode(current - quote.lastClose))
        stockChange.text = TextFormatter.formatSignedAmount(change)
        stockChange.setTextColor(colorResolver.resolveCode(change))
        stockPercent.text = TextFormatter.formatSignedPercent(percent.toDouble(), 2)
        stockPercent.setTextColor(colorResolver.resolveCode(percent.toDouble()))
        stockVolume.text = StockDataUtils.formatVolumeWithUnit(volume, quote)
    }

    /**
     * Runs on the main thread and only while registered, from onResume to onPause. Events for
     * other symbols are ignored. For after-hours events, price, change and percent come from the
     * event but the volume shown stays that of the stored quote.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuotecUpdate(event: QuoteUpdateEvent) {
        val sym = event.quote
        if (TextUtils.equals(quote.symbol, sym?.symbol)) {
            if (event.hours == QuoteUpdateHours.AFTER) {
                updateQuoteViews(sym.current, sym.change, sym.percent, quote.volume)
            } else {
                updateQuoteViews(sym.current, sym.change, sym.percent, sym.volume)
            }
        }
    }
}
