/*
 * Builds a quote-center entrance panel as a two-page swipeable pager of shortcut buttons, each of
 * which opens a screen or URL and reports a TrackEvent. The adapter inflates and binds each page
 * lazily and caches it by position in a SparseArray. When the count request returns, its response
 * looks up the cached first page in that array and relabels the new-stock button. The same
 * response sets newStockPending, which fixes the index parameter of the new-stock URL, so a click
 * before any response sends index=0.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import com.google.gson.JsonObject
import com.rensara.framework.router.DefaultUrlOpener
import com.viewpagerindicator.CirclePageIndicator
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.base.UrlBuilder
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.fund.index.IndexEvaluateActivity
import com.sollenex.android.stockmodule.quotecenter.activity.CompanyReportActivity
import com.sollenex.android.stockmodule.quotecenter.activity.HSBigDealListActivity
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterMarginTradingActivity
import com.sollenex.android.stockmodule.quotecenter.activity.WinnerslistActivity
import com.sollenex.android.stockmodule.quotecenter.stockselector.StockSelectorListActivity
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.gear.util.TextFormatter

class QuoteCenterHSEntranceView(context: Context) : QuoteCenterModuleBaseView(context, false) {

    private var viewPager: MultiPurposeViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private var pageIndicator: CirclePageIndicator? = null
    /**
     * True only when the latest count response had zero stocks and at least one bond; it is read
     * when the button is clicked, not when the click listener is bound.
     */
    private var newStockPending: Boolean = false

    /**
     * Fixed at 2 to match the two cases in createPageView; any other position would make
     * createPageView return null.
     */
    private val pageCount: Int
        get() = 2

    // Page views by position, created on demand.
    private val pages = SparseArray<View>()

    init {
        initInflater(context)
    }

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        // Inflated with a null parent, so layout attributes on the layout's root element are not
        // applied.
        rootView = themeInflater.inflate(R.layout.quotes_center_hs_entrance, null)
        initViews()
    }

    private fun initViews() {
        viewPager = rootView.findViewById<MultiPurposeViewPager>(R.id.entrance_view_pager)
        pageIndicator = rootView.findViewById<CirclePageIndicator>(R.id.entrance_pager_indicator)

        // Each page's own view serves as the adapter's key object, which is why isViewFromObject
        // compares by identity.
        pagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return pageCount
            }

            // A cached page is returned as is; only a missing page is inflated, and createPageView
            // already adds it to the container, so this method never adds a view itself.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                if (pages.get(position) == null) {
                    pages.put(position, createPageView(position, container))
                }
                return pages[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                if (pages.get(position) != null) {
                    container.removeView(pages.get(position))
                }
                // Clearing the entry makes the next instantiateItem inflate and bind a fresh page.
                // For page 0 that rebinding also issues a new count request.
                pages.put(position, null)
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return obj === view
            }
        }

        viewPager?.setSwipeInnerOnly(true)
        viewPager?.setAdapter(pagerAdapter)
        // The indicator reads the pager's adapter, so the adapter must be set before this call.
        pageIndicator?.setViewPager(viewPager)
    }

    /**
     * Adds the inflated page to the group and then binds its buttons, so lookups by id run on a
     * view that is already attached.
     */
    private fun createPageView(position: Int, group: ViewGroup): View? {
        when (position) {
            0 -> {
                val pageView = LayoutInflater.from(group.context).inflate(
                    R.layout.quotes_center_hs_entrance_1, null
                )
                group.addView(pageView)
                bindFirstPage(group.context, pageView)
                return pageView
            }
            1 -> {
                val pageView = LayoutInflater.from(group.context).inflate(
                    R.layout.quotes_center_hs_entrance_2, null
                )
                group.addView(pageView)
                bindSecondPage(group.context, pageView)
                return pageView
            }
            else -> return null
        }
    }

    /**
     * Each button is null-checked, so a layout without one of these ids just skips that shortcut.
     * The count request is started here so its response has a first page to relabel.
     */
    private fun bindFirstPage(context: Context, view: View) {
        val newStock = view.findViewById<View>(R.id.stock_new_stock)
        if (newStock != null) {
            newStock.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // With no app config the click does nothing: no navigation and no events.
                    if (AppRouter.getAppConfig() != null) {
                        val tradeMethodProvider = AppRouter.getAppConfig()
                        val query = tradeMethodProvider!!.quoteSymbol
                        // With an empty query and newStockPending true, params is "?index=1" and
                        // the URL path becomes "/broker/new-stock?index=1". With a query of "?x=1"
                        // and newStockPending false, it becomes "/broker/new-stock?x=1&index=0".
                        val params = query + String.format(
                            "%sindex=%s",
                            if (query == "") "?" else "&",
                            if (newStockPending) "1" else "0"
                        )

                        DefaultUrlOpener.open(
                            rootView.context,
                            UrlBuilder.buildUrl("/broker/new-stock$params")
                        )

                        // Two events are reported per click: one carrying a name property and one
                        // without properties.
                        val event = TrackEvent(2800, 27)
                        event.addProperty("name", "新股申购")
                        EventFacade.report(event)
                        EventFacade.report(TrackEvent(2800, 115))
                    }
                }
            })
        }
        loadStockCounts()

        val hotStockBtn = view.findViewById<View>(R.id.stock_hot_stock)
        if (hotStockBtn != null) {
            hotStockBtn.setOnClickListener(HotStockClickListener(context))
        }

        val stockPlan = view.findViewById<View>(R.id.stock_strategy)
        if (stockPlan != null) {
            stockPlan.setOnClickListener(object: DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    StockSelectorListActivity.launchWithCategory(context, "cn")
                    trackMarketEvent("cn")
                }
            })
        }

        val blackhorseBtn = view.findViewById<View>(R.id.stock_bill_board)
        if (blackhorseBtn != null) {
            blackhorseBtn.setOnClickListener(object: DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    WinnerslistActivity.start(context)
                    trackBillBoardEvent()
                }
            })
        }

        val hsCompanyReportBtn = view.findViewById<View>(R.id.stock_hs_report)
        if (hsCompanyReportBtn != null) {
            hsCompanyReportBtn.setOnClickListener(CompanyReportClickListener(context))
        }
    }

    private fun bindSecondPage(context: Context, view: View) {
        val hsBigDealBtn = view.findViewById<View>(R.id.stock_hs_big_deal)
        if (hsBigDealBtn != null) {
            hsBigDealBtn.setOnClickListener(HSBigDealClickListener(context))
        }

        // 融资融券
        val hsMarginBtn = view.findViewById<View>(R.id.stock_hs_margin)
        if (hsMarginBtn != null) {
            hsMarginBtn.setOnClickListener(MarginTradingClickListener(context))
        }

        // 指数估值
        val indexEstimateBtn = view.findViewById<View>(R.id.stock_index)
        if (indexEstimateBtn != null) {
            indexEstimateBtn.setOnClickListener(object : DebouncedClickListener(){
                override fun onSingleClick(v: View) {
                    // Uses the root view's context rather than the context passed to
                    // bindSecondPage.
                    val intent = Intent(rootView.context, IndexEvaluateActivity::class.java)
                    rootView.context.startActivity(intent)
                    val event = TrackEvent(2810, 27)
                    event.addProperty("name", "指数估值")
                    EventFacade.report(event)
                }
            })
        }

        // 开户
        val hsOpenBtn = view.findViewById<View>(R.id.stock_hs_open)
        if (hsOpenBtn != null) {
            hsOpenBtn.setOnClickListener(HSOpenAccountClickListener(context))
        }
    }

    /**
     * A response that is null or not a JsonObject is ignored, leaving the flag and label
     * unchanged. Failures go to ErrorNotifier and do not reset newStockPending.
     */
    private fun loadStockCounts() {
        StockClientManager.instance().basicApi.getPreIpoCnCount(object : ResponseListener<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                if (response is JsonObject) {
                    val data = response.getAsJsonObject("data")
                    val stockCount = JsonFieldReader.getInt(data, "stock_count")
                    val bondCount = JsonFieldReader.getInt(data, "bond_count")

                    updateNewStockLabel(stockCount, bondCount)
                }
            }

            override fun onErrorResponse(e: SNBFClientException) {
                ErrorNotifier.showError(e)
            }
        })
    }

    private fun updateNewStockLabel(stockCount: Int, bondCount: Int) {
        // For stock_count 0 and bond_count 3, the flag becomes true. For 2 and 3 it is false. The
        // flag is updated even when the label update below is skipped.
        newStockPending = stockCount == 0 && bondCount > 0

        // If page 0 has not been created, or has been destroyed, only the flag changes and the
        // label stays as inflated.
        val firstPage = pages.get(0)
        if (firstPage is View) {
            val stockView = firstPage.findViewById<TextView>(R.id.stock_new_stock)
            if (stockView is TextView) {
                val totalCount = stockCount + bondCount
                // A total of 0 leaves whatever text the button already shows.
                if (totalCount == 0) {
                    return
                }

                // For counts 2 and 3, the text is "新股新债5", and the substring "5" is passed to
                // TextFormatter.colorSubstring together with the red color.
                val stockText = "新股新债" + totalCount
                val coloredText = TextFormatter.colorSubstring(
                    stockText,
                    totalCount.toString(),
                    ContextCompat.getColor(stockView.context, R.color.red)
                )
                stockView.text = coloredText
            }
        }
    }

    private fun trackMarketEvent(market: String) {
        val event = TrackEvent(2800, 47)
        event.addProperty("type", "沪深")
        EventFacade.report(event)
    }

    private fun trackBillBoardEvent() {
        EventFacade.report(TrackEvent(2800, 64))
    }

    /**
     * Re-runs the count request. Its result reaches the label only if page 0 exists at response
     * time.
     */
    override fun setup() {
        loadStockCounts()
    }

    /**
     * Implements View.OnClickListener directly instead of extending DebouncedClickListener like
     * the other listeners here.
     */
    class HSBigDealClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            context.startActivity(Intent(context, HSBigDealListActivity::class.java))
            EventFacade.report(TrackEvent(2800, 70))
        }
    }

    /**
     * Opens the margin-trading screen and reports an event with a type property, the same key and
     * value trackMarketEvent sends.
     */
    class MarginTradingClickListener(private val context: Context) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            context.startActivity(Intent(context, QuoteCenterMarginTradingActivity::class.java))
            val event = TrackEvent(2800, 72)
            event.addProperty("type", "沪深")
            EventFacade.report(event)
        }
    }

    /**
     * Starts CompanyReportActivity with the context given at construction and reports an event
     * without properties.
     */
    class CompanyReportClickListener(private val context: Context) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            context.startActivity(Intent(context, CompanyReportActivity::class.java))
            EventFacade.report(TrackEvent(2800, 101))
        }
    }

    /**
     * Launches the hot-stock list with the "source_quote_center" argument and then reports the
     * event.
     */
    class HotStockClickListener(private val context: Context) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            QuoteCenterHotStockListActivity.launch(context, "source_quote_center")
            EventFacade.report(TrackEvent(2800, 63))
        }
    }

    /**
     * Opens the config's quoteName through DefaultUrlOpener. Like the new-stock button, it does
     * nothing when no app config is available.
     */
    class HSOpenAccountClickListener(private val context: Context) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            if (AppRouter.getAppConfig() != null) {
                val tradeMethodProvider = AppRouter.getAppConfig()
                DefaultUrlOpener.open(context, tradeMethodProvider!!.quoteName)
                EventFacade.report(TrackEvent(2800, 62))
            }
        }
    }
}
