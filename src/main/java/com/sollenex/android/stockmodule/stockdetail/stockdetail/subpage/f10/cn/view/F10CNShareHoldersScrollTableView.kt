/*
 * A FrameLayout widget that shows one stock's share-capital changes or restricted-share unlocks as
 * a horizontally scrollable table. bind stores the quote and mode, sets the title and column
 * headers, installs a scroll listener and starts a network request. The response handler picks the
 * list that matches changeType, turns it into column-major cell arrays and hands them to the table
 * through the adapter. The handler and the scroll listener share showArrow: the handler decides
 * whether the right arrow may appear, and the listener shows it again only when the table rests at
 * its start. Call bind before expecting any content.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.HSF10ShareHolderChange
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter.F10CNShareHolderAdapter
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote
import java.util.Date

class F10CNShareHoldersScrollTableView : FrameLayout, Liveness {

    private val scrollableTable: ScrollableTable by bindView(R.id.scrollableTable)

    private val arrowRight: ImageView by bindView(R.id.arrow_right)

    private val tvTitle: TextView by bindView(R.id.tv_title)

    private val mEmptyView: StockEmptyView by bindView(R.id.empty_view)

    /**
     * A new adapter is created on every bind, but the table only receives it after a non-empty
     * response arrives.
     */
    private var adapter: F10CNShareHolderAdapter? = null

    private var activity: Activity? = null

    /**
     * Set in bind from changeType; its size fixes how many cell arrays the build functions return.
     */
    private lateinit var titles: Array<String>

    private var stockQuote = StockQuote()

    /**
     * Read inside the response callback when it runs, not when the request starts, so it reflects
     * the most recent bind.
     */
    private var changeType = 1

    /**
     * Written by the response handler and read by the scroll listener; it is true only when the
     * chosen list has more than two items.
     */
    private var showArrow = true

    /**
     * All three constructors inflate the same layout into this view, so the bindView lookups can
     * find their children.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_share_holder_scroll_table_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_share_holder_scroll_table_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_share_holder_scroll_table_view, this)
    }

    /**
     * @param changeType 1:股本变动 2:限售解禁
     */
    fun bind(stockQuote: StockQuote, changeType: Int, activity: Activity) {
        this.stockQuote = stockQuote
        this.changeType = changeType
        this.activity = activity
        adapter = F10CNShareHolderAdapter()
        // Only modes 1 and 2 set a title and headers; any other value leaves both as they were.
        if (changeType == 1) {
            tvTitle.text = "股本变动"
            titles = arrayOf("变动时间", "总股本", "流通股", "变动原因")
        } else if (changeType == 2) {
            tvTitle.text = "限售解禁"
            titles = arrayOf("解禁时间", "解禁数量", "占总股本", "解禁类型")
        }
        // The listener is installed before the request, so it is already active when the data
        // arrives.
        setupScrollListener()
        loadShareHolderData()
    }

    private fun setupScrollListener() {
        scrollableTable.setOnScrollListener(object : ScrollableTable.OnScrollListener {
            override fun onScroll(view: RecyclerView, scrollState: Int) {
                // At rest, the arrow returns only if the first completely visible item is position
                // 0 and showArrow allows it. For example, five rows scrolled back to the start
                // show the arrow, but two rows never do.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast assumes a LinearLayoutManager; when there is no layout manager,
                    // position 0 is used.
                    val firstVisibleItemPosition = view.layoutManager?.let {
                        (it as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    } ?: 0
                    if (firstVisibleItemPosition == 0 && showArrow)
                        arrowRight.visibility = View.VISIBLE
                    else
                        arrowRight.visibility = View.GONE
                }
                // Dragging hides the arrow at once, whatever the position.
                if (RecyclerView.SCROLL_STATE_DRAGGING == scrollState) {
                    arrowRight.visibility = View.GONE
                }
            }
        })
    }

    private fun loadShareHolderData() {
        // Both modes use the same call keyed by the quote's symbol; changeType only decides which
        // list in the response gets used.
        val stockClientManager = StockClientManager.instance()
        stockClientManager.basicApi.getCnShareChanges(stockQuote.symbol,
                object : HostBoundListener<HSF10ShareHolderChange?>(this) {
                    override fun onResponse(o: HSF10ShareHolderChange?) {
                        handleChange(o)
                    }

                    private fun handleChange(change: HSF10ShareHolderChange?) {
                        if (change != null) {
                            if (changeType == 1) {
                                // A non-null response with an empty or null list shows the empty
                                // view and hides the arrow.
                                if (change.changeItemList != null && change.changeItemList.size > 0) {
                                    //当列表超过两个就显示左移箭头
                                    if (change.changeItemList.size > 2) {
                                        // With three items the arrow starts visible; with one or
                                        // two it stays hidden.
                                        showArrow = true
                                        arrowRight.visibility = View.VISIBLE
                                    } else {
                                        showArrow = false
                                        arrowRight.visibility = View.GONE
                                    }
                                    mEmptyView.visibility = View.GONE
                                    // setData fills the adapter before it is attached, and
                                    // notifyDataChanged then redraws the table with the new cells.
                                    adapter?.setData(buildChangeRows(change.changeItemList), titles, 1)
                                    scrollableTable.setTableAdapter(adapter)
                                    scrollableTable.notifyDataChanged()
                                } else {
                                    showArrow = false
                                    arrowRight.visibility = View.GONE
                                    mEmptyView.visibility = View.VISIBLE
                                }
                            } else if (changeType == 2) {
                                if (change.restrictsItemList != null && change.restrictsItemList.size > 0) {
                                    //当列表超过两个就显示左移箭头
                                    if (change.restrictsItemList.size > 2) {
                                        showArrow = true
                                        arrowRight.visibility = View.VISIBLE
                                    } else {
                                        showArrow = false
                                        arrowRight.visibility = View.GONE
                                    }
                                    mEmptyView.visibility = View.GONE
                                    adapter?.setData(buildRestrictsRows(change.restrictsItemList), titles, 1)
                                    scrollableTable.setTableAdapter(adapter)
                                    scrollableTable.notifyDataChanged()
                                } else {
                                    showArrow = false
                                    arrowRight.visibility = View.GONE
                                    mEmptyView.visibility = View.VISIBLE
                                }
                            }
                        } else {
                            // A null response shows the empty view regardless of mode.
                            arrowRight.visibility = View.GONE
                            mEmptyView.visibility = View.VISIBLE
                        }
                    }

                    // Errors are ignored, so the view keeps whatever it showed before.
                    override fun onErrorResponse(error: SNBFClientException) {}
                })
    }

    /**
     * Builds a column-major grid: rows has one entry per title, each holding one cell per list
     * item, so rows[t][i] is field t of item i. With 4 titles and 3 items this gives 4 arrays of 3
     * cells. A null field becomes "--".
     */
    private fun buildRestrictsRows(list: List<HSF10ShareHolderChange.ShareHolderRestrictsItem>): Array<Array<CharSequence?>?> {
        val rows = arrayOfNulls<Array<CharSequence?>>(titles.size)
        for (titleIdx in titles.indices) {
            val columns = arrayOfNulls<CharSequence>(list.size)
            for (inIdx in list.indices) {
                val itemInfo = list[inIdx]
                columns[inIdx] = when (titleIdx) {
                    // The raw value is passed to Date, which reads it as milliseconds since the
                    // epoch, then formatted as year-month-day.
                    0 -> { //起始日期
                        if (itemInfo.ftTime == null) "--"
                        else DateUtil.formatDate(Date(itemInfo.ftTime), "yyyy-MM-dd")
                    }
                    1 -> { //股数
                        // The unlock count is converted to Double for formatting and gets no unit
                        // suffix, unlike the counts in buildChangeRows.
                        if (itemInfo.ftNums == null) "--"
                        else TextFormatter.formatLargeNumber(itemInfo.ftNums.toDouble())
                    }
                    2 -> { //占总股本
                        // The ratio is formatted as a percentage with the precision argument 2.
                        if (itemInfo.ftRatio == null) "--"
                        else TextFormatter.formatPercentZero(itemInfo.ftRatio.toDouble(), 2)
                    }
                    3 -> { //性质
                        if (itemInfo.ftType == null) "--"
                        else itemInfo.ftType
                    }
                    else -> {
                        // This branch is reached only if titles has more than four entries; those
                        // cells stay null.
                        null
                    }
                }
            }
            rows[titleIdx] = columns
        }
        return rows
    }

    /**
     * Uses the same column-major layout as buildRestrictsRows, with title index t choosing the
     * field and item index i choosing the record.
     */
    private fun buildChangeRows(list: List<HSF10ShareHolderChange.ShareHolderChangeItem>): Array<Array<CharSequence?>?> {
        val rows = arrayOfNulls<Array<CharSequence?>>(titles.size)
        for (titleIdx in titles.indices) {
            val columns = arrayOfNulls<CharSequence>(list.size)
            for (inIdx in list.indices) {
                val itemInfo = list[inIdx]
                columns[inIdx] = when (titleIdx) {
                    0 -> { //变动时间
                        if (itemInfo.chgDate == null) "--"
                        else DateUtil.formatDate(Date(itemInfo.chgDate), "yyyy-MM-dd")
                    }
                    1 -> { //总股本
                        if (itemInfo.totalShares == null) "--"
                        else TextFormatter.formatLargeNumber(itemInfo.totalShares.toDouble()) + "股"
                    }
                    2 -> { //流通股
                        if (itemInfo.floatShares == null) "--"
                        else TextFormatter.formatLargeNumber(itemInfo.floatShares.toDouble()) + "股"
                    }
                    3 -> { //变动原因
                        // The change reason is shown as is, or as "--" when it is missing.
                        if (itemInfo.chgReason == null) "--"
                        else itemInfo.chgReason
                    }
                    else -> {
                        null
                    }
                }
            }
            rows[titleIdx] = columns
        }
        return rows
    }

    /**
     * The view counts as alive while it has a context; the listener bound in loadShareHolderData
     * relies on this check.
     */
    override fun isAlive(): Boolean {
        return context != null
    }

}
