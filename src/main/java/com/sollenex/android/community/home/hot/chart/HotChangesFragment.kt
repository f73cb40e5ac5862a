/*
 * Shows a market-changes chart for the SH000001 index in a child fragment, with a one-line summary
 * of the newest change entry above it. Loading is a chain of callbacks. The index quote builds the
 * chart fragment, which then requests rest days. Only after those arrive are the day's change
 * entries fetched and pushed to both the chart and the summary row. The rest-day list and the
 * GMT+8 calendar field are shared state read when picking the latest trading day, so rest days
 * must be stored before that day is computed. Taps on the chart, its items or the summary row all
 * open the same stock detail screen.
 */
package com.sollenex.android.community.home.hot.chart

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.MarketChanges.MarketChangesFragment
import com.sollenex.android.stockchart.MarketChanges.MarketChangesView
import com.sollenex.android.stockchart.api.ChartDataLoader
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.DyNamicData
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.TabTitle
import com.sollenex.android.stockmodule.model.RestDayData
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.util.ColorUtils
import com.sollenex.xueying.trade.util.StockConverter
import com.sollenex.gear.util.DateUtil
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.util.StockUtils
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class HotChangesFragment : AppBaseFragment() {

    private val llContent: LinearLayout by bindView(R.id.ll_content)
    private val tvItem: TextView by bindView(R.id.tv_item)
    private val tvPercent: TextView by bindView(R.id.tv_percent)

    /**
     * Timestamps of non-trading days, null until the rest-day request succeeds; while null, only
     * weekends are skipped when picking the trading day.
     */
    private var restDays: ArrayList<Long>? = null

    /**
     * Assigned only when setupMarketChanges runs after the quote arrives, so every method reading
     * it relies on that order.
     */
    private lateinit var marketChangesContainerFragment: MarketChangesFragment

    /**
     * Shared by startOfDay and getLatestTradeDay, so day boundaries are midnights in GMT+8
     * whatever the device zone is; each call overwrites its time.
     */
    private val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))

    private var stockColor: StockColor = StockColor.instance()

    private val indexCode = "SH000001"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_portfolio_quote, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the load chain; the chart area stays empty until the quote callback and the
        // delayed set-up have both run.
        loadQuote()
    }

    fun loadQuote() {
        ApiManager.getHttpClient().fetchQuote(indexCode, object : ResponseListener<StockQuote> {
            override fun onResponse(result: StockQuote?) {
                handleQuote(result!!)
            }

            private fun handleQuote(result: StockQuote) {
                // Chart set-up runs 200 ms later on the view's queue. If the fragment has no view
                // when the quote arrives, the set-up is skipped.
                view?.postDelayed({
                    val stock = StockConverter.toChartStock(result)
                    setupMarketChanges(stock)
                }, 200)
            }

            // A failed quote request leaves the chart container empty, and the rest-day and
            // change-entry requests never start.
            override fun onErrorResponse(error: SNBFClientException?) {
            }
        })
    }

    private fun setupMarketChanges(chartStock: ChartStock) {
        marketChangesContainerFragment = MarketChangesFragment()
        val args = Bundle().apply {
            // The chart fragment reads its height from this argument; the value 127 is passed as
            // is.
            putInt(MarketChangesFragment.EXTRA_HEIGHT, 127)
        }
        marketChangesContainerFragment.arguments = args
        marketChangesContainerFragment.setDataLoader(ChartDataLoader(this))
        marketChangesContainerFragment.setStock(chartStock)
        marketChangesContainerFragment.setChangesListener(
                object : MarketChangesView.OnDynamicClickListener {
                    override fun onItemClick(data: DyNamicData) {
                        openStockDetail()
                    }

                    override fun onChartClick(view: View) {
                        openStockDetail()
                    }
                }
        )
        try {
            // The child is committed only while this fragment is attached; otherwise it is built
            // but not shown. Any exception from the transaction is logged at debug level and not
            // rethrown.
            if (isAdded) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.fl_stock_detail_changes, marketChangesContainerFragment)
                transaction.commit()
            }
        } catch (e: Exception) {
            LogManager.debug(e.toString())
        }
        // Rest days are requested only after the chart fragment exists, because their handler
        // passes the computed trading day to it.
        loadRestDays()
    }

    fun openStockDetail() {
        val bundle = Bundle().apply {
            putParcelable("extra_stock", Stock(indexCode))
            putString("extra_tab_name", TabTitle.CHANGES.value)
        }
        // Opens the detail route for the index with the changes tab selected, then reports a
        // tracking event with ids 3700 and 24.
        DefaultUrlOpener.open(context!!, "/stock_detail", bundle)
        EventManager.getInstance().report(TrackEvent(3700, 24))
    }

    private fun loadRestDays() {
        val date = Date()
        val now = date.time
        val calendar = Calendar.getInstance()
        calendar.time = date
        // The window runs from one year and one month before now up to now, in the device's
        // default zone; on 15 March, for example, it starts on 15 February of the previous year.
        calendar.add(Calendar.YEAR, -1)
        calendar.add(Calendar.MONTH, -1)
        val start = calendar.timeInMillis
        StockClientManager.instance().getBasicApi()
                .getRestDays(
                        "CN",
                        start,
                        now,
                        false,
                        object : ResponseListener<RestDayData> {
                            override fun onResponse(result: RestDayData?) {
                                handleRestDays(result!!)
                            }

                            private fun handleRestDays(result: RestDayData) {
                                // Must be stored before loadKLines runs, since that calls
                                // getLatestTradeDay, which checks this list to skip holidays.
                                restDays = result.items
                                loadKLines()
                                if (marketChangesContainerFragment != null) {
                                    // Gives the chart the same trading-day midnight that
                                    // loadKLines has just requested.
                                    marketChangesContainerFragment.setTimestamp(getLatestTradeDay())
                                }
                            }

                            override fun onErrorResponse(error: SNBFClientException) {
                            }
                        }
                )
    }

    private fun loadKLines() {
        // The value is already a GMT+8 midnight, so start equals day. For a day starting at T, end
        // is T + 86,400,000 − 1, the last millisecond of that day (23:59:59.999).
        val day = getLatestTradeDay()
        val start = startOfDay(day)
        val end = start + oneDayMillis() - 1
        StockClientManager.instance().getBasicApi()
                .getDynamicIndex(
                        day.toString(), end.toString(), object : ResponseListener<List<DyNamicData>?> {
                    override fun onResponse(result: List<DyNamicData>?) {
                        handleKLines(result)
                    }

                    private fun handleKLines(result: List<DyNamicData>?) {
                        // A null list leaves the chart and the row unchanged. An empty list still
                        // cancels the CN empty state, passes through updateMarketChanges without
                        // effect, and hides the summary row.
                        if (result == null) {
                            return
                        }
                        EmptyStateManager.getInstance().cancel("CN")
                        updateMarketChanges(result)
                        bindTopItem(result)
                    }

                    override fun onErrorResponse(error: SNBFClientException) {
                    }
                })
    }

    private fun bindTopItem(result: List<DyNamicData>?) {
        if (result == null || result.isEmpty()) {
            llContent.visibility = View.GONE
            return
        }
        // Only the first entry is shown, so the order of the returned list decides which change
        // appears.
        val item = result[0]
        if (item == null || TextUtils.isEmpty(item.title)) {
            llContent.visibility = View.GONE
            return
        }
        llContent.visibility = View.VISIBLE
        llContent.setOnClickListener {
            openStockDetail()
        }
        // Shows the entry time as hours and minutes, then its title, such as "14:35 " followed by
        // the title.
        tvItem.text = DateUtil.format(Date(item.timestamp), "HH:mm") + " " + item.title
        if (item.stocks == null || item.stocks.size == 0) {
            tvPercent.visibility = View.GONE
        } else {
            val stock = item.stocks[0]
            if (stock == null) {
                tvPercent.visibility = View.GONE
            } else {
                tvPercent.visibility = View.VISIBLE
                // Formats the percent with two decimals, passing the two flags to
                // StockUtils.formatPercent as given, and then appends "%".
                tvPercent.text = StockUtils.formatPercent(stock.percent, 2, true, true) + "%"
                val color = StockColor.instance().resolveCode(stock.percent)
                tvPercent.setTextColor(color)
                // The background uses the same colour at 10% alpha, so the chip is tinted to match
                // its text.
                tvPercent.setBackgroundColor(ColorUtils.withAlpha(color, 0.1f))
            }
        }
    }

    fun updateMarketChanges(result: List<DyNamicData>?) {
        // Null or empty lists are ignored, so the chart keeps whatever data it already had.
        if (result == null || result.isEmpty() || marketChangesContainerFragment == null) {
            return
        }
        marketChangesContainerFragment.setChangesData(result)
    }

    private fun startOfDay(ts: Long): Long {
        // Uses the shared calendar, so 10:30 GMT+8 on a given day maps to 00:00 GMT+8 that day,
        // which is 16:00 UTC on the day before.
        calendar.timeInMillis = ts
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    // Steps back from the chart's day to the nearest weekday that is not a rest day
    private fun getLatestTradeDay(): Long {
        // The chart's stock time sets the reference day; the current time is used only when the
        // chart holds no stock.
        val latestTimestamp = if (marketChangesContainerFragment?.stock != null) {
            marketChangesContainerFragment.stock.time
        } else {
            System.currentTimeMillis()
        }
        var lastSmt = startOfDay(latestTimestamp)
        calendar.time = Date(lastSmt)
        // Example: a Sunday steps back to Saturday, then to Friday. If Friday's midnight value is
        // in restDays, it goes on to Thursday and returns that. A rest day matches only when its
        // entry equals the midnight value exactly.
        while (true) {
            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                    && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                if (restDays == null) {
                    return lastSmt
                }
                if (!restDays!!.contains(lastSmt)) {
                    return lastSmt
                }
            }
            // Subtracting a fixed 24 hours lands on the previous midnight because a GMT+8 zone has
            // no daylight-saving shifts.
            lastSmt -= oneDayMillis()
            calendar.time = Date(lastSmt)
        }
    }

    /**
     * Reloading rest days reruns loadKLines and bindTopItem. That step reads the colour from
     * StockColor.instance() again, so the percent chip picks up the new colour scheme.
     */
    fun refreshColor() {
        stockColor = StockColor.instance()
        loadRestDays()
    }

    private fun oneDayMillis(): Long {
        // Fixed 24 hours in milliseconds, 24 × 60 × 60 × 1000.
        return 86400000L
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
