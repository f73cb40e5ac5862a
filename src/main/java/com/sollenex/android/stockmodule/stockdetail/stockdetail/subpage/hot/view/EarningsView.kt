/*
 * Shows a stock's latest income-statement summary and a horizontal strip of related statuses,
 * fetched per market. `refresh` hides the view, wires the status list, then asks `loadEarnings`
 * for data, so the card stays hidden until a non-empty response arrives. The response is turned
 * into `EarningsItem`s by `parseReport`. The first item fills the header through `bindViews`, and
 * the whole list goes to the chart. Header taps and status taps both open a page and report a
 * `TrackEvent`, told apart by the "state" property.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.base.SnowBall
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter.EarningsStatusAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.EarningsData
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.EarningsItem
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendStatus
import com.sollenex.gear.util.JsonFieldReader as JsonUtil
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.util.StockUtils
import kotlin.math.abs

class EarningsView : FrameLayout {
    companion object

    /**
     * Spaces the horizontal status items: the first item gets 16dp on both sides and every later
     * item 16dp on its right only, so outer margins and gaps are all 16dp.
     */
    class EdgeSpaceDecoration : RecyclerView.ItemDecoration() {
        private val spacing: Int = DisplayUtils.dipToPxFloat(16f).toInt();
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.set(spacing, 0, spacing, 0);
            } else {
                outRect.set(0, 0, spacing, 0);
            }
        }
    }

    /**
     * Created on first use, so the same adapter instance is reattached on every `setupList` call
     * and keeps its data between refreshes.
     */
    private val adapter: EarningsStatusAdapter by lazy { EarningsStatusAdapter(context) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        inflate(context, R.layout.stock_detail_hot_earnings_view, this)
    }

    /**
     * Hiding first means the card only reappears from `loadEarnings` when parsed data is
     * non-empty.
     */
    fun refresh(stockQuote: StockQuote) {
        visibility = GONE;
        setupList(stockQuote);
        loadEarnings(stockQuote);
    }

    /**
     * Picks a request and a pair of JSON keys by market type; a type that is none of CN, HK or US
     * sends no request, leaving the visibility unchanged.
     */
    fun loadEarnings(stockQuote: StockQuote) {
        val type = stockQuote.type;

        val listener = object : ResponseListener<EarningsData> {
            override fun onResponse(response: EarningsData) {
                val list = arrayListOf<EarningsItem>();
                for (item in response.list) {
                    // CN quotes fall into the `else` branch, which reads "total_revenue" and
                    // "net_profit".
                    list.add(when {
                        StockUtils.isHkStock(type) -> {
                            parseReport(item, "tto", "plocyr")
                        };
                        StockUtils.isUsStock(type) -> {
                            parseReport(item, "total_revenue", "net_income_atcss")
                        };
                        else -> {
                            parseReport(item, "total_revenue", "net_profit")
                        }
                    })
                }
                // The header shows only the first list element, while the chart gets every
                // element.
                if (list.size > 0) {
                    visibility = View.VISIBLE;
                    bindViews(response, list.first(), stockQuote);
                    showChart(list, response.currencyName);
                    // A null `statuses` leaves the adapter's previous data in place.
                    response.statuses?.let { setListData(it) };
                } else {
                    visibility = View.GONE;
                }
            }
            override fun onErrorResponse(exception: SNBFClientException?) {
                visibility = View.GONE;
            }
        }
        when {
            StockUtils.isCnStock(type) -> StockClientManager.instance().basicApi.getCnIncomeStatement(stockQuote.symbol, listener);
            StockUtils.isHkStock(type) -> StockClientManager.instance().basicApi.getHkIncomeStatement(stockQuote.symbol, listener);
            StockUtils.isUsStock(type) -> StockClientManager.instance().basicApi.getUsIncomeStatement(stockQuote.symbol, listener);
        };
    }

    /**
     * Runs on every refresh; the decoration count check stops a second `EdgeSpaceDecoration` from
     * doubling the spacing, and the click listener is replaced so it captures the current
     * `stockQuote`.
     */
    private fun setupList(stockQuote: StockQuote) {
        findViewById<RecyclerView>(R.id.earnings_status).also {
            it!!.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            if (it!!.itemDecorationCount == 0) it!!.addItemDecoration(EdgeSpaceDecoration());
            it!!.adapter = adapter;
            adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Reads through the outer adapter, whose data is the `RecommendStatus` list
                    // set by `setListData`.
                    val item = this@EarningsView.adapter.data[position] as RecommendStatus;
                    DefaultUrlOpener.open(context, SnowBall.buildUrl("/${item.userId}/${item.id}"));
                    val trackEvent = TrackEvent(1600, 198);
                    trackEvent.addProperty("symbol", stockQuote.symbol);
                    trackEvent.addProperty("type", stockQuote.type.toString());
                    trackEvent.addProperty("status_id", item.id.toString());
                    // "2" marks a status tap; the header tap in `bindViews` sends "1".
                    trackEvent.addProperty("state", "2");
                    EventFacade.report(trackEvent);
                }
            };
        }
    }

    /**
     * Each key holds an array with the amount at index 0 and the growth rate at index 1; a JSON
     * null in either slot becomes 0.0.
     */
    fun parseReport(report: JsonObject, revenueKey: String, profitKey: String): EarningsItem {
        val revenue = report.getAsJsonArray(revenueKey);
        val profit = report.getAsJsonArray(profitKey);
        val reportDate = JsonUtil.getLong(report, "report_date")
        val reportName = JsonUtil.getString(report, "report_name")
        val revenueAmount: Double = if (revenue[0].isJsonNull) 0.0 else revenue[0].asDouble;
        val revenueRate: Double = if (revenue[1].isJsonNull) 0.0 else revenue[1].asDouble;
        val profitAmount: Double = if (profit[0].isJsonNull) 0.0 else profit[0].asDouble;
        val profitRate: Double = if (profit[1].isJsonNull) 0.0 else profit[1].asDouble;
        return EarningsItem(reportDate, reportName, revenueAmount, revenueRate, profitAmount, profitRate);
    }

    /**
     * The divisor switch is strict: 250000000.0 gives "2.50" with the larger unit, while exactly
     * 100000000.0 is not greater and gives "10000.00" with the smaller unit. The sign is kept,
     * since only the comparison uses `abs`.
     */
    fun formatAmount(amount: Double): String {
        val num: Double;
        val unit: String;
        if (abs(amount) > 100000000.0) {
            unit = "亿";
            num = 100000000.0;
        } else {
            unit = "万";
            num = 10000.0;
        }
        return String.format("%.2f", amount / num) + unit;

    }

    /**
     * Picks the arrow by sign and by the colour setting: when `isRedUp` is true a rise is red and
     * a fall green, otherwise the colours swap; exactly zero gives the flat icon.
     */
    private fun trendIcon(trend: Double): Int {
        var icon: Int;
        if (trend > 0) {
            icon = when {
                StockColor.instance().isRedUp() ->
                    R.drawable.stock_icon_capital_analysis_up_red;
                else -> R.drawable.stock_icon_capital_analysis_up_grn;
            }
        } else if (trend < 0) {
            icon = when {
                StockColor.instance().isRedUp() ->
                    R.drawable.stock_icon_capital_analysis_down_grn;
                else -> R.drawable.stock_icon_capital_analysis_down_red;
            }
        } else {
            icon = R.drawable.stock_icon_capital_analysis_flat;
        }
        return icon;
    }

    /**
     * Fills the header from the first parsed report; the period text comes from
     * `data.lastReportName`, not from `item`.
     */
    private fun bindViews(data: EarningsData, item: EarningsItem, stockQuote: StockQuote) {
        findViewById<TextView>(R.id.stock_name)!!.text = stockQuote.name;
        findViewById<TextView>(R.id.earnings_period)!!.text = data.lastReportName
        findViewById<LinearLayout>(R.id.top_part)!!.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                DefaultUrlOpener.open(context, "https://stocks.example/stock_activity/report?symbol=${stockQuote.symbol}");
                val trackEvent = TrackEvent(1600, 198);
                trackEvent.addProperty("symbol", stockQuote.symbol);
                trackEvent.addProperty("type", stockQuote.type.toString());
                trackEvent.addProperty("state", "1");
                EventFacade.report(trackEvent);
            }
        });
        findViewById<TextView>(R.id.revenue_value)!!.text = formatAmount(item.revenue);
        findViewById<TextView>(R.id.profit_value)!!.text = formatAmount(item.profit);
        val revenueRateColor = StockColor.instance().getColor(item.revenueRate);
        val revenueRateValue = findViewById<TextView>(R.id.revenue_rate_value);
        // Rates arrive as fractions, so 0.1234 becomes 12.34 before the percent sign is appended.
        revenueRateValue!!.text = StockUtils.formatNumber(
                item.revenueRate * 100, 2, true, true
        ) + "%";
        revenueRateValue.setTextColor(revenueRateColor);
        findViewById<ImageView>(R.id.revenue_rate_arrow)!!.setImageDrawable(ResourceUtil.getDrawable(trendIcon(item.revenueRate)));
        val profitRateColor = StockColor.instance().getColor(item.profitRate);
        val profitRateValue = findViewById<TextView>(R.id.profit_rate_value);
        profitRateValue!!.text = StockUtils.formatNumber(
                item.profitRate * 100, 2, true, true
        ) + "%";
        profitRateValue.setTextColor(profitRateColor);
        findViewById<ImageView>(R.id.profit_rate_arrow)!!.setImageDrawable(ResourceUtil.getDrawable(trendIcon(item.profitRate)));
    }

    private fun showChart(list: ArrayList<EarningsItem>, currencyName: String) {
        // One specific currency name is replaced by a fixed unit string before it reaches the
        // chart; any other name is passed through unchanged.
        findViewById<EarningsChartView>(R.id.earnings_chart)!!.setData(list, if (currencyName == "人民币") "元" else currencyName);
    }

    private fun setListData(list: ArrayList<RecommendStatus>) {
        // Replaces the whole status list rather than appending to it.
        this.adapter.setNewData(list as List<Any>);
    }
}
