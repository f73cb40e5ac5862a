/*
 * Shows a stock's shareholder-count history as a two-series chart, with an optional horizontally
 * scrolling table and press-to-inspect details on the chart. updateStockQuote stores the quote and
 * table flag, prepares the table container and adapter, attaches the scroll listener and then
 * requests data. The response's data.items array is parsed into one HSF10ShareHolderNumber list
 * that feeds both fillChartData and buildTableRows. chartBean is shared state: each response
 * refills it, and showPressInfo reads it to map a touch x to an item and place pressView there.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.listener.PressListener
import com.sollenex.android.stockchart.view.EventView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.F10ChartItemBean
import com.sollenex.android.stockmodule.model.F10ChartShareNumberBean
import com.sollenex.android.stockmodule.model.HSF10ShareHolderNumber
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter.F10CNShareHolderAdapter
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote
import java.util.Date

/**
 * The layout is inflated into this FrameLayout. As a Liveness, it reports itself alive while its
 * context is non-null.
 */
class F10CNShareHolderNumberView : FrameLayout, Liveness {

    private val chartView: F10CNShareHolderNumberChildView by bindView(R.id.share_holder_number_child_view)
    private val eventView: EventView by bindView(R.id.event_view)
    private val emptyView: StockEmptyView by bindView(R.id.empty_view)
    private val pressView: F10CNShareHolderPressView by bindView(R.id.composite_earning_forecast_press)
    private val scrollableTable: ScrollableTable by bindView(R.id.scrollableTable)
    private val tableContainer: FrameLayout by bindView(R.id.table_container)
    private val arrowRight: ImageView by bindView(R.id.arrow_right)
    private val markInfo: LinearLayout by bindView(R.id.mark)
    private val numberChildView: FrameLayout by bindView(R.id.number_child_view)
    /**
     * Holds the two series labels. Its items list is reused: it is cleared and refilled on every
     * successful response.
     */
    private val chartBean = F10ChartShareNumberBean("股东人数(万户)", "股价(元)")
    /**
     * Order must match the when branches 0..6 in buildTableRows, and its size sets the number of
     * table columns.
     */
    private val columnTitles = arrayOf("变动时间", "股东人数(户)", "较上期变化", "人均流通股", "人均持股金额", "十大股东占比", "十大流通股东占比")
    // 表格是否显示
    private var tableVisible: Boolean = false
    /**
     * The default quote presumably has an empty symbol, which makes requestShareHolderNumbers
     * return without a request.
     */
    var stockQuote = StockQuote()
    /**
     * Stays null unless the table is shown; showShareHolderTable returns early in that case
     * anyway.
     */
    private var shareHolderAdapter: F10CNShareHolderAdapter? = null
    /**
     * Set from the response size and read by the scroll listener, so the arrow hint does not
     * reappear when there are two or fewer records.
     */
    private var arrowEnabled = true

    /**
     * Each constructor inflates the same layout before bindEventListeners, so eventView is already
     * in the hierarchy when its listeners are set.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_f10_cn_shareholder_number_view, this)
        bindEventListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_f10_cn_shareholder_number_view, this)
        bindEventListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.widget_f10_cn_shareholder_number_view, this)
        bindEventListeners()
    }

    /**
     * 更新股票数据，并刷新数据
     * @param stockQuote
     * @param isShowTable 是否显示表格数据值
     */
    fun updateStockQuote(stockQuote: StockQuote, isShowTable:Boolean) {
        this.stockQuote = stockQuote
        this.tableVisible = isShowTable
        if (isShowTable) {
            // A new adapter is created on every call that shows the table.
            shareHolderAdapter = F10CNShareHolderAdapter()
            tableContainer.visibility = View.VISIBLE
        } else {
            tableContainer.visibility = View.GONE
        }
        // The listener is registered again on every update, before the request.
        bindScrollListener()
        requestShareHolderNumbers()
    }

    private fun bindScrollListener() {
        scrollableTable.setOnScrollListener(object : ScrollableTable.OnScrollListener {
            override fun onScroll(recyclerView: RecyclerView, newState: Int) {
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    // With no layout manager the position falls back to 0, so the arrow then
                    // depends only on arrowEnabled.
                    val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager?)?.findFirstCompletelyVisibleItemPosition() ?: 0
                    if (firstVisibleItemPosition == 0 && arrowEnabled) {
                        arrowRight.visibility = View.VISIBLE
                    } else {
                        arrowRight.visibility = View.GONE
                    }
                }
                // Dragging hides the arrow at once; it can come back only when scrolling settles
                // with the first item fully visible.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    arrowRight.visibility = View.GONE
                }
            }
        })
    }

    private fun requestShareHolderNumbers() {
        // Without a symbol nothing is requested, and the view keeps whatever it showed before.
        if (TextUtils.isEmpty(stockQuote.symbol)) return
        val api = StockClientManager.instance().basicApi
        api.getHoldersF10(stockQuote.symbol, "cn", object : HostBoundListener<JsonObject>(this) {
            // Errors are ignored, so the previous chart, table or empty state stays on screen.
            override fun onErrorResponse(exception: SNBFClientException) {
            }

            override fun onResponse(response: JsonObject?) {
                // An empty JSON object is detected by its string form "{}" and treated like a null
                // response.
                if (response != null && !TextUtils.equals(response.toString(), "{}")) {
                    // emptyView is hidden before items are checked; showEmptyState shows it again
                    // if items is missing or empty.
                    emptyView.visibility = View.GONE
                    val data = response.getAsJsonObject("data")
                    val items = data?.getAsJsonArray("items")
                    if (items != null && items.size() > 0) {
                        markInfo.visibility = View.VISIBLE
                        numberChildView.visibility = View.VISIBLE
                        val type = object : TypeToken<List<HSF10ShareHolderNumber>>() {}.type;
                        val list = GsonHolder.getGson().fromJson<List<HSF10ShareHolderNumber>>(items.toString(), type)
                        // Hint rule: for example, 3 records show the arrow and enable it, while 2
                        // records hide it for the rest of this response.
                        if (list != null && list!!.size > 2) {
                            arrowRight.visibility = View.VISIBLE
                            arrowEnabled = true
                        } else {
                            arrowRight.visibility = View.GONE
                            arrowEnabled = false
                        }
                        showChart(list)
                        showShareHolderTable(list)
                    } else {
                        showEmptyState()
                    }
                } else {
                    showEmptyState()
                }
            }
        })
    }

    /**
     * Hides the legend, arrow and chart container only. The table container and arrowEnabled are
     * left as they are.
     */
    fun showEmptyState() {
        markInfo.visibility = View.GONE
        arrowRight.visibility = View.GONE
        numberChildView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }


    fun showShareHolderTable(numberList: List<HSF10ShareHolderNumber>) {
        if (numberList.isEmpty()) return
        if (!tableVisible) return
        // Passes the rows from buildTableRows together with columnTitles to the adapter, then
        // attaches it and refreshes the table.
        shareHolderAdapter?.setData(buildTableRows(numberList), columnTitles, 2)
        scrollableTable.setTableAdapter(shareHolderAdapter)
        scrollableTable.notifyDataChanged()
    }


    fun showChart(list: List<HSF10ShareHolderNumber>?) {
        if (list == null || list.isEmpty()) return
        fillChartData(list)
    }

    private fun fillChartData(list: List<HSF10ShareHolderNumber>) {
        // Cleared first because chartBean is reused; otherwise points from an earlier response
        // would remain.
        chartBean.items.clear()
        for (i in 0 until list.size) {
            val holderNumber = list[i]
            val histValue = (holderNumber.holderNumber ?: 0).toFloat()
            // A null price plots as 0f; otherwise the value goes through Double and its string
            // form to become a Float.
            val secondValue = (if (holderNumber.holderPrice == null) "0" else holderNumber.holderPrice!!.toDouble().toString() + "").toFloat()
            // The timestamp is read as epoch milliseconds by Date; a missing one gives an empty
            // axis label.
            val dateString = if (holderNumber.timestamp == null) "" else DateUtil.formatDate(Date(holderNumber.timestamp!!), "yyyy-MM-dd")
            val item = F10ChartItemBean(histValue, secondValue, dateString)
            // Inserting at index 0 reverses the order: response [A, B, C] becomes items [C, B, A].
            // Indices from getIndexAt refer to this reversed order.
            chartBean.items.add(0, item)
        }

        chartView.setData(chartBean)
        chartView.visibility = View.VISIBLE
    }


    /**
     * The result is indexed by column first: numberTable[i][j] is column i for record j. For
     * example, 3 records give 7 arrays of 3 cells each, in response order.
     */
    private fun buildTableRows(list: List<HSF10ShareHolderNumber>): kotlin.Array<kotlin.Array<CharSequence?>?> {
        val columnCount = columnTitles.size
        val numberTable = Array<Array<CharSequence?>?>(columnCount, { null })

        for (i in 0 until columnCount) {
            val rowData = arrayOfNulls<CharSequence>(list.size)
            for (j in 0 until list.size) {
                val number = list.get(j)
                when (i) {
                    // Any missing field is shown as "--" rather than left empty.
                    0 -> rowData[j] = if (number.timestamp == null) "--" else DateUtil.formatDate(Date(number.timestamp!!), "yyyy-MM-dd")
                    1 -> rowData[j] = if (number.holderNumber == null) "--" else TextFormatter.formatLargeNumber(number.holderNumber!!.toDouble())
                    // The change value is printed as a plain Double string without TextFormatter.
                    2 -> rowData[j] = if (number.holderChg == null) "--" else number.holderChg!!.toDouble().toString()
                    3 -> rowData[j] = if (number.perFloat == null) "--" else TextFormatter.formatLargeNumber(number.perFloat!!.toDouble())
                    4 -> rowData[j] = if (number.perAmount == null) "--" else TextFormatter.formatLargeNumber(number.perAmount!!.toDouble())
                    // Both ratio columns go through formatPercentZero with 2 as its second
                    // argument.
                    5 -> rowData[j] = if (number.topHolderRatio == null) "--" else TextFormatter.formatPercentZero(number.topHolderRatio!!.toDouble(), 2)
                    6 -> rowData[j] = if (number.topFloatHolderRatio == null) "--" else TextFormatter.formatPercentZero(number.topFloatHolderRatio!!.toDouble(), 2)
                }
            }
            numberTable[i] = rowData
        }

        return numberTable
    }

    override fun isAlive(): Boolean {
        return context != null
    }

    private fun bindEventListeners() {
        eventView.setOnPressListener(object : PressListener {

            // Start and move both recompute the highlighted point; pause has no effect.
            override fun onPressStart(x: Float, y: Float) {
                showPressInfo(x, y)
            }

            override fun onPressMove(x: Float, y: Float) {
                showPressInfo(x, y)
            }

            override fun onPressPause(x: Float, y: Float) {
            }

            // Releasing a press reports a TrackEvent with the name property and then hides the
            // press details.
            override fun onPressEnd() {
                val event = TrackEvent(1600, 239)
                event.addProperty("name", "股本股东")
                EventFacade.report(event)
                pressView.hidePress()
            }
        })
        eventView.setOnEventViewClickListener(object : EventView.OnEventViewClickListener {
            // A tap on the chart area only hides the press details.
            override fun onEventViewClick(x: Float, y: Float) {
                pressView.hidePress()
            }
        })
    }

    fun showPressInfo(x: Float, y: Float) {
        // Prevents indexing into an empty items list before any data has arrived.
        if (chartBean.items.isEmpty()) return
        val idx = chartView.getIndexAt(x)
        val chartStartY = chartView.getChartStartY()
        val chartEndY = chartView.getChartEndY()
        val leftMargin = chartView.leftMargin
        // The marker x is the chart's offset for idx plus 15dp converted to pixels; the item at
        // the same idx of chartBean supplies the values shown.
        pressView.showPress(chartView.chartXOffset[idx] + DisplayUtils.dipToPxFloat(15f), chartStartY, chartEndY, 0f,chartBean.items[idx], 1, 0f, leftMargin)
    }


}
