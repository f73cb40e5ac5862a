/*
 * Shows the Hong Kong quote center's entry tiles in a swipeable pager with a circle indicator.
 * Each tile opens a screen, a router path or a web page, then reports a tracking event. createView
 * inflates the layout and then wires the pager, its adapter and the indicator. The adapter caches
 * page views by position, builds each page with createPage on first request and clears its slot
 * when the pager destroys it. When AppRouter.isXueyingApp() is true, the adapter counts one page
 * and several tiles route elsewhere.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.viewpagerindicator.CirclePageIndicator
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.fund.index.IndexEvaluateActivity
import com.sollenex.android.stockmodule.quotecenter.activity.HKNewStockCalendarActivity
import com.sollenex.android.stockmodule.quotecenter.activity.MarginTradingListActivity
import com.sollenex.android.stockmodule.quotecenter.stockselector.StockSelectorListActivity
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.gear.common.HostUrls

class QuoteCenterHKEntranceView(context: Context) : QuoteCenterModuleBaseView(context, false) {
    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private var pageIndicator: CirclePageIndicator? = null
    /**
     * Page count outside the Xueying app; there getCount returns 1 instead, so position 1 is never
     * requested.
     */
    private val pageCount = 2

    /**
     * Built pages keyed by position; a slot is set to null when its page is destroyed, so the next
     * instantiateItem for that position rebuilds it.
     */
    private val pages = SparseArray<View>()

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        contentView = themeInflater.inflate(
            R.layout.quotes_center_hk_entrance, null
        )
        // Must follow the contentView assignment, because initViewPager looks up the pager and
        // indicator inside contentView.
        initViewPager()
    }

    init {
        initInflater(context)
    }

    private fun initViewPager() {
        viewPager =
            contentView.findViewById(R.id.entrance_view_pager)
        pageIndicator =
            contentView.findViewById(R.id.entrance_pager_indicator)
        pagerAdapter = object : PagerAdapter() {

            override fun getCount(): Int {
                return if (AppRouter.isXueyingApp()) 1 else pageCount
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // A cached page is still attached to the container, because destroyItem clears the
                // slot whenever it removes a view, so it is returned without adding it again.
                var view: View? = pages.get(position)
                if (view == null) {
                    view = createPage(position, container)
                    pages.put(position, view)
                }
                // createPage yields null only for positions other than 0 and 1, which a count of 1
                // or 2 never produces.
                return view!!
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                if (pages.get(position) != null) {
                    container.removeView(pages.get(position))
                }
                // The slot is cleared even when it was empty, so a later request always sees null
                // and builds a fresh page.
                pages.put(position, null)
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // The page view itself is the key object returned by instantiateItem, so an
                // identity check matches a key to its view.
                return obj === view
            }
        }

        viewPager?.setSwipeInnerOnly(true)
        viewPager?.adapter = pagerAdapter
        // The adapter is assigned first because the indicator reads the pager's adapter when it is
        // bound.
        pageIndicator?.setViewPager(viewPager)
    }

    /**
     * Inflates the page for a position, adds it to the container and wires its clicks. For
     * example, position 1 in the Xueying app gives a blank View, so bindStockIndexClick finds no
     * stock_index tile and sets no listener.
     */
    private fun createPage(position: Int, container: ViewGroup): View? {
        var view: View? = null

        when (position) {
            0 -> {
                view = if (AppRouter.isXueyingApp()) {
                    LayoutInflater.from(container.context)
                        .inflate(R.layout.quotes_center_hk_enter_container_xueying, null)
                } else {
                    LayoutInflater.from(container.context)
                        .inflate(R.layout.quotes_center_hk_enter_container, null)
                }
                // This is the page's only attachment to the pager; destroyItem removes it again.
                container.addView(view)
                bindEntranceClicks(container.context, view)
            }

            1 -> {
                view = if (AppRouter.isXueyingApp()) {
                    View(container.context)
                } else {
                    LayoutInflater.from(container.context)
                        .inflate(R.layout.quotes_center_hk_enter_container_2, null)
                }
                container.addView(view)
                bindStockIndexClick(container.context, view)
            }
        }
        return view
    }

    private fun bindStockIndexClick(context: Context, view: View?) {
        // Opens the index valuation screen with contentView's context rather than the context
        // parameter, then reports the click.
        view?.findViewById<View?>(R.id.stock_index)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                val intent = Intent(contentView.context, IndexEvaluateActivity::class.java)
                contentView.context.startActivity(intent)
                EventFacade.report(TrackEvent(2810, 27).apply {
                    addProperty("name", "指数估值")
                })
            }
        })
    }

    /**
     * Wires the first page's tiles. The first four lookups use !!, so both first-page layouts must
     * contain those ids, while the open-account tile may be absent.
     */
    fun bindEntranceClicks(context: Context, view: View) {

        view.findViewById<View>(R.id.enter_stock_selector_rl)!!.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(v: View) {
                StockSelectorListActivity.launchWithCategory(context, "hk")
                // The argument is ignored by trackTabEvent.
                trackTabEvent("hk")
            }
        })

        // 新股日历
        view.findViewById<View>(R.id.enter_new_stock_calendar_rl)!!.setOnClickListener(NewStockCalendarClickListener(context))

        // 融资融券
        view.findViewById<View>(R.id.enter_securities_margin_trading_rl)!!.setOnClickListener(
            MarginTradingClickListener(context)
        )

        view.findViewById<View>(R.id.enter_warrant_rl)!!.setOnClickListener(
            WarrantClickListener(context)
        )

        // 港股开户
        view.findViewById<View>(R.id.enter_hk_open_account_rl)?.setOnClickListener(
            OpenAccountClickListener(context)
        )
    }

    // The market argument is not used; the event always reports the HK market.
    private fun trackTabEvent(market: String) {
        EventFacade.report(TrackEvent(2800, 47).apply {
            addProperty("type", "港股")
        })
    }

    /**
     * Holds the context it was bound with. In the Xueying app it opens the brokerage IPO list
     * page; otherwise it opens the native calendar with the "hk" type extra.
     */
    class NewStockCalendarClickListener(private val context: Context) : DebouncedClickListener() {

        override fun onSingleClick(v: View) {
            if (AppRouter.isXueyingApp()) {
                DefaultUrlOpener.open(context, HostUrls.buildBrokerageUrl("/ipo/list"))
            } else {
                val intent = Intent(context, HKNewStockCalendarActivity::class.java)
                intent.putExtra("extra_type", "hk")
                context.startActivity(intent)
            }
            // Reported after either branch.
            EventFacade.report(TrackEvent(2800, 39))
        }
    }

    class MarginTradingClickListener(private val context: Context) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            val intent = Intent(context, MarginTradingListActivity::class.java)
            // The warrant tile sends the same key and value, but through a Bundle to a router
            // path.
            intent.putExtra("EXTRA_EXCHANGE_AREA", "HK")
            context.startActivity(intent)
            EventFacade.report(TrackEvent(2800, 40).apply {
                addProperty("type", "港股")
            })
        }
    }

    class WarrantClickListener(private val context: Context) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            val bundle = Bundle()
            bundle.putString("EXTRA_EXCHANGE_AREA", "HK")
            DefaultUrlOpener.open(context, "/warrant_table_activity", bundle)

            EventFacade.report(TrackEvent(2800, 41))
        }
    }

    /**
     * Opens the account-opening destination for the app variant, then reports the click.
     */
    class OpenAccountClickListener(private val context: Context) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            if (AppRouter.isXueyingApp()) {
                // The config checks run in order and only the first true one fires. A config that
                // is both delayed and realtime opens only the login path. If the config is null or
                // no check holds, nothing opens.
                when {
                    AppRouter.getAppConfig() != null && AppRouter.getAppConfig().isDelayed -> {
                        DefaultUrlOpener.open(context, "/account_login")
                    }
                    AppRouter.getAppConfig() != null && AppRouter.getAppConfig().isRealtime -> {
                        DefaultUrlOpener.open(context, "https://www.broker.example/help/detail/hk-stock/market")
                    }
                    AppRouter.getAppConfig() != null && AppRouter.getAppConfig().isQuoteEnabled(context) -> {
                        DefaultUrlOpener.open(
                            context,
                            "https://www.broker.example/ib-account-open/open-result?r=30025001&utm_term=ganggukh&utm_campaign=kh&utm_medium=gdw&utm_source=trade_app"
                        )
                    }
                }
            } else {
                // Outside the Xueying app this page always opens, with no config check.
                DefaultUrlOpener.open(context, "https://www.broker.example/activity/open?r=300023001&utm_term=hangqingggkh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=quote_app")
            }
            // Reported whether or not any page was opened above.
            EventFacade.report(
                TrackEvent(
                    2800,
                    42
                )
            )
        }
    }
}
