/*
 * Shows a paged, filterable list of fund statements for the TradeAccount passed in the fragment
 * arguments. The business-type choices are built in onCreate, then onViewCreated binds three
 * filter headers and loads the first page. Each filter popup updates its own field (fundType,
 * fundTypeValue, or startTime/endTime/timeLabel) and calls loadData(false), which restarts at page
 * 1, while load-more calls loadData(true) for the next page. Responses pass a sequence check, then
 * showStatements merges, sorts and builds adapter entries on an IO worker and applies them, with
 * empty-state and footer changes, on the main worker. The last_timestamp of a first-page response
 * drives a short fade-in/fade-out update bar, which is replayed when the fragment becomes visible
 * again.
 */
package com.sollenex.xueying.trade.fragment

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.google.gson.JsonObject
import com.sollenex.android.client.HostBoundListener
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.xueying.trade.OrderActionListener
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.adapter.TradeHistoryAdapter
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.Statement
import com.sollenex.xueying.trade.view.TimeFilterView
import kotlinx.android.synthetic.main.fragment_trade_statement_list.*
import kotlinx.android.synthetic.main.fragment_trade_statement_list_footer.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date

class StatementListFragment : TradeBaseFragment(), OrderActionListener {

    /**
     * Cached so that onCreateView hands back the same view if the fragment's view is created
     * again.
     */
    private var rootView: View? = null
    /**
     * Holds whichever list popup showFilterPopup built last, for both the flow-direction and
     * business-type filters; row clicks and the mask dismiss it through this field.
     */
    private var orderSidePopup: PopupWindow? = null
    private var timePopup: PopupWindow? = null
    private var adapter: TradeHistoryAdapter? = null
    /**
     * Server last_timestamp from the latest response, in milliseconds; it stays 0 until a response
     * arrives, and showUpdateBar ignores 0.
     */
    private var lastTimestamp: Long = 0
    /**
     * Millisecond bounds from the time picker; both 0 means no time filter, and they are divided
     * by 1000 to send seconds.
     */
    private var endTime: Long = 0
    private var startTime: Long = 0

    /**
     * Default header texts by position; index 2 is restored when the time filter is cleared.
     */
    private val filterLabels = arrayOf("全部业务", "全部流向", "日期")

    // Flow-direction filter values sent to the server and their labels
    private val fundTypeValues = arrayOf("ALL", "IN", "OUT")
    private val orderSideNames = arrayOf("全部流向", "入账", "出账")

    /**
     * Page number the server last reported; load-more asks for page + 1.
     */
    private var page: Int = 1
    /**
     * Stays -1 until the first response arrives, which keeps load-more from firing.
     */
    private var maxPage = -1
    // Identifies the latest request; responses to earlier requests are dropped.
    private var requestSeq = 0

    /**
     * Server values for business types, parallel by index to fundTypeNameConst; both lists are
     * filled in initConstants.
     */
    private lateinit var fundTypeConst: MutableList<String>

    private lateinit var fundTypeNameConst: MutableList<String>

    /**
     * Selected business-type value, starting at the first entry of fundTypeConst.
     */
    private lateinit var fundType: String
    /**
     * Selected flow direction, sent as the third argument of getFundTransfers.
     */
    private var fundTypeValue = fundTypeValues[0]

    // Filter mode reported by the time picker
    private var timeLabel: String = TimeFilterView.noneTimeKey

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated so that fundType exists when the first loadData reads it; it
        // reads account, so the arguments must already be set.
        initConstants()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trade_statement_list, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFilterViews()

        // Pull-to-refresh is off; new data comes only from load-more or from a filter change.
        refreshLayout.setEnableRefresh(false)
        // Requests the next page only after a response has set maxPage and the current page is
        // still below it.
        refreshLayout.setOnLoadMoreListener { if (page < maxPage && maxPage != -1) loadData(true) }
        // The adapter must exist before loadData, or showStatements returns without showing
        // anything.
        adapter = TradeHistoryAdapter(context, account)
        statement_list.setAdapter(adapter)
        loadData(false)
    }

    override fun onUserVisible() {
        super.onUserVisible()
        showUpdateBar(lastTimestamp)
    }

    override val account: TradeAccount
        get() = arguments!!.getParcelable<Parcelable>(OrderActionListener.KEY_TRADE_ACCOUNT)!! as TradeAccount

    private fun initConstants() {
        fundTypeConst = mutableListOf()
        // Accounts where isPtAccount() is true get five business types and the others get nine;
        // this list must keep the same order and length as the names built below.
        if (account.isPtAccount()) {
            fundTypeConst.addAll(listOf("ALL", "SYMBOL_TRADE", "CASH_ACCESS", "FINANCING", "SUNDRY"))
        } else {
            fundTypeConst.addAll(
                listOf(
                    "ALL",
                    "SYMBOL_TRADE",
                    "FUT",
                    "SYMBOL_TRANSFER",
                    "CASH_ACCESS",
                    "NEW_SYMBOL_BUY",
                    "FINANCING",
                    "COMPANY_ACTION",
                    "SUNDRY"
                )
            )
        }
        fundTypeNameConst = mutableListOf()
        if (account.isPtAccount()) {
            fundTypeNameConst.addAll(listOf("全部业务", "证券交易", "资金存取", "融资融券", "杂项"))
        } else {
            fundTypeNameConst.addAll(
                listOf(
                    "全部业务",
                    "证券交易",
                    "期货交易",
                    "证券转仓",
                    "资金存取",
                    "新股认购",
                    "融资融券",
                    "公司行动",
                    "杂项"
                )
            )
        }
        fundType = fundTypeConst[0]
    }

    private fun bindFilterViews() {
        val fundTypeFilter = statement_filter_fund_type.findViewById<TextView>(R.id.filter_label)
        val orderSideFilter = statement_filter_order_side.findViewById<TextView>(R.id.filter_label)
        val timeFilter = statement_filter_order_time.findViewById<TextView>(R.id.filter_label)

        fundTypeFilter.text = filterLabels[0]
        orderSideFilter.text = filterLabels[1]
        timeFilter.text = filterLabels[2]
        // Each header opens its popup and turns its arrow; the popups' dismiss listeners turn the
        // arrows back.
        statement_filter_order_side.setOnClickListener {
            showOrderSidePopup()
            setFilterArrow(statement_filter_order_side, true)

        }
        statement_filter_fund_type.setOnClickListener {
            showFundTypePopup()
            setFilterArrow(statement_filter_fund_type, true)
        }
        statement_filter_order_time.setOnClickListener {
            showTimePopup()
            setFilterArrow(statement_filter_order_time, true)
        }
    }

    private fun showOrderSidePopup() {
        // The checked row is the index of the current value, e.g. fundTypeValue "IN" gives index
        // 1, so the second label is highlighted.
        showFilterPopup(fundTypeValues.indexOf(fundTypeValue), orderSideNames, object : SelectListener {
            override fun onItemSelected(index: Int) {
                fundTypeValue = fundTypeValues[index]
                setFilterLabel(statement_filter_order_side, orderSideNames[index])
                loadData(false)
            }
        })
    }

    private fun showFundTypePopup() {
        // If fundType is not found, indexOf gives -1 and no row is shown as checked.
        val index = fundTypeConst.indexOf(fundType)
        val names = fundTypeNameConst.toTypedArray()
        showFilterPopup(index, names, object : SelectListener {
            override fun onItemSelected(index: Int) {
                fundType = fundTypeConst[index]
                setFilterLabel(statement_filter_fund_type, fundTypeNameConst[index])
                loadData(false)
            }
        })
    }

    /**
     * Builds a fresh popup on every call, one row per label; the row at selectedIndex gets the
     * check icon and the blue color, and tapping a row reports that row's index to the listener.
     */
    private fun showFilterPopup(selectedIndex: Int, datas: Array<String>, listener: SelectListener) {
        val container = LayoutInflater.from(context).inflate(

            R.layout.widget_filter_pop_container,
            null,
            false
        ) as LinearLayout
        val filterPopContainer =
            container.findViewById<LinearLayout>(R.id.filter_pop_container)
        val normalColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, activity)
        val checkedColor = ResourceUtil.getThemeColor(R.attr.attr_blue, activity)
        filterPopContainer.removeAllViews()
        for ((index, data) in datas.withIndex()) {
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.widget_filter_pop_item,
                null,
                false
            )
            itemView.setOnClickListener {
                // The listener runs before the dismiss, so the label update and the new load start
                // first.
                listener.onItemSelected(index)
                orderSidePopup?.dismiss()
            }
            val label =
                itemView.findViewById<TextView>(R.id.filter_item_label)
            label.text = data
            if (index == selectedIndex) {
                itemView.findViewById<ImageView>(R.id.filter_item_is_checked).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.filter_item_label)
                    .setTextColor(checkedColor)
            } else {
                itemView.findViewById<ImageView>(R.id.filter_item_is_checked).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.filter_item_label)
                    .setTextColor(normalColor)
            }
            filterPopContainer.addView(itemView)
        }
        container.findViewById<View>(R.id.pop_mask)
            .setOnClickListener { orderSidePopup?.dismiss() }
        // Full-width focusable popup, dropped down under the whole filter bar.
        orderSidePopup = PopupWindow(
            container,
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true
        )
        orderSidePopup?.setBackgroundDrawable(ResourceUtil.getDrawable(R.color.transparent))
        // Both arrows are reset because this one popup field serves both list filters.
        orderSidePopup?.setOnDismissListener {
            setFilterArrow(statement_filter_order_side, false)
            setFilterArrow(statement_filter_fund_type, false)

        }
        orderSidePopup?.showAsDropDown(statement_filter_container)
    }

    private fun showTimePopup() {
        val container = LayoutInflater.from(context).inflate(
            R.layout.widget_filter_pop_container,
            null,
            false
        ) as LinearLayout

        val filterPopContainer =
            container.findViewById<LinearLayout>(R.id.filter_pop_container)

        filterPopContainer.removeAllViews()
        val filterView = TimeFilterView(context)
        // The picker opens showing the current range and mode.
        filterView.applyFilter(startTime, endTime, timeLabel)

        filterView.listener = object : TimeFilterView.FilterListener {
            override fun onFilterChanged(startTime: Long, endTime: Long, label: String, filterMode: String) {
                // 365 days is 31,536,000,000 ms; a range of that length or longer is rejected with
                // a toast, and the popup stays open with the fields unchanged.
                if (endTime - startTime >= 365 * 24 * 60 * 60 * 1000L) {
                    ErrorNotifier.showToast("时间范围需要小于1年")
                    return
                }
                this@StatementListFragment.startTime = startTime
                this@StatementListFragment.endTime = endTime
                this@StatementListFragment.timeLabel = filterMode
                // Both bounds at 0 means the filter was cleared, so the header falls back to its
                // default label and the mode is reset to noneTimeKey, whatever filterMode said.
                if (this@StatementListFragment.startTime == 0L && this@StatementListFragment.endTime == 0L) {
                    setFilterLabel(statement_filter_order_time, filterLabels[2])
                    timeLabel = TimeFilterView.noneTimeKey
                } else {
                    setFilterLabel(statement_filter_order_time, label)
                }
                timePopup?.dismiss()
                loadData(false)
            }
        }
        filterPopContainer.addView(filterView)

        container.findViewById<View>(R.id.pop_mask)
            .setOnClickListener { timePopup?.dismiss() }
        timePopup = PopupWindow(
            container,
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true
        )
        timePopup?.setBackgroundDrawable(ResourceUtil.getDrawable(R.color.transparent))
        timePopup?.setOnDismissListener { setFilterArrow(statement_filter_order_time, false) }
        timePopup?.showAsDropDown(statement_filter_container)
    }


    /**
     * With reload false, starts again at page 1 and scrolls to the top; with true, asks for page +
     * 1. Pages hold 20 rows, and times go out in seconds.
     */
    private fun loadData(reload: Boolean) {
        val startPage: Int
        if (!reload) {
            startPage = 1
            statement_list.setSelection(0)
        } else {
            startPage = page + 1
        }

        // Each call takes a new sequence number that the callbacks capture and compare against the
        // field.
        val seq = ++requestSeq
        TradeGateway.getFundTransfers(
            account,
            fundType,
            fundTypeValue,
            startPage,
            20,
            startTime / 1000,
            endTime / 1000,
            null,
            object : HostBoundListener<JsonObject>(this@StatementListFragment) {
                override fun onResponse(response: JsonObject?) {
                    // The load-more spinner is stopped before the sequence check, so it also stops
                    // for responses that are discarded.
                    refreshLayout?.finishLoadMore()
                    if (response == null || seq != requestSeq) {
                        return
                    }
                    val statements: ArrayList<Statement>?
                    statements = if (!response.get("list").isJsonNull) {
                        GsonHolder.getGson().fromJson(response.get("list").asJsonArray, StatementTypeToken().type)
                    } else {
                        ArrayList()
                    }
                    // Both fields default to 1; e.g. page 2 with max_page 5 lets load-more run,
                    // and it requests page 3.
                    page = JsonFieldReader.getInt(response, "page", 1)
                    maxPage = JsonFieldReader.getInt(response, "max_page", 1)
                    lastTimestamp = JsonFieldReader.getLong(response, "last_timestamp", 0)
                    showStatements(statements ?: ArrayList(), reload)
                    // The update bar appears only after first-page loads, not when appending.
                    if (!reload) {
                        showUpdateBar(lastTimestamp)
                    }
                }

                override fun onErrorResponse(error: SNBFClientException) {
                    refreshLayout?.finishLoadMore()
                    // Errors from requests that a newer request has replaced produce no toast.
                    if (seq == requestSeq) {
                        ErrorNotifier.showToast("加载失败，请重试")
                    }
                }
            }
        )
    }



    private fun showStatements(statements: List<Statement>, reload: Boolean) {
        if (adapter == null) {
            return
        }
        // Sorting and entry building run on the IO worker, and only the view changes run on the
        // main worker.
        ThreadPools.ioWorker.schedule({
            val statementList = adapter!!.statements
            // Appending keeps the rows already loaded; a non-append load replaces them.
            if (!reload) {
                statementList.clear()
            }
            statementList.addAll(statements)
            // Sorts by the natural ordering of Statement across every loaded row, so appended rows
            // are mixed into order.
            Collections.sort(statementList)
            val entries = adapter?.buildEntries(statementList)

            ThreadPools.mainWorker.schedule({
                if (statementList.size == 0) {
                    empty_view?.visibility = View.VISIBLE
                    statement_list?.visibility = View.GONE
                } else {
                    empty_view?.visibility = View.GONE
                    statement_list?.visibility = View.VISIBLE
                }
                // Load-more stays enabled only after a full page of 20; e.g. a page of 13 rows
                // disables it.
                refreshLayout?.setEnableLoadMore(statements.size == 20)
                // A full page may have more data; otherwise show the end-of-list footer when no time filter is set
                if (statements.size != 20 && startTime == 0L && endTime == 0L) {
                    // The footer view is added only once; the lookup keeps repeated loads from
                    // adding a second one.
                    if (statement_list?.findViewById<FrameLayout>(R.id.statement_list_footer) == null) {
                        var footerView = LayoutInflater.from(context).inflate(
                            R.layout.fragment_trade_statement_list_footer,
                            statement_list,
                            false
                        )
                        statement_list?.addFooterView(footerView)
                    }
                    statement_list_footer?.visibility = View.VISIBLE
                } else {
                    // The footer comes off when more pages may follow or when a time filter is
                    // active.
                    val footer = statement_list?.findViewById<FrameLayout>(R.id.statement_list_footer)
                    if (footer != null) {
                        statement_list?.removeFooterView(footer)
                    }
                }
                adapter?.setEntries(entries)

            })


        })
    }

    /**
     * Skips a 0 timestamp and a bar that is already visible. Otherwise it fades in over 300 ms and
     * starts a 300 ms fade-out 1000 ms after the fade-in began; the bar is set to VISIBLE at the
     * end of the fade-in and to GONE at the end of the fade-out.
     */
    fun showUpdateBar(updateTime: Long) {
        if (updateTime == 0L) {
            return
        }
        val bar = trade_history_update_bar
        if ((bar?.visibility ?: -1) == View.VISIBLE) {
            return
        }
        try {
            val dateStr = trade_history_update_bar
            if (dateStr != null) {
                // Shows only the day, in yyyy-MM-dd form, in the device's default time zone.
                dateStr.text = String.format(
                    "%s: %s",
                    getString(R.string.order_latest_update_date),
                    SimpleDateFormat("yyyy-MM-dd").format(Date(updateTime))
                )
            }
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 300
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                trade_history_update_bar?.alpha = value
                if (value == 1f) {
                    trade_history_update_bar?.visibility =
                        View.VISIBLE
                }
            }
            animator.start()
            trade_history_update_bar?.postDelayed({
                val fadeOut = ValueAnimator.ofFloat(1f, 0f)
                fadeOut.duration = 300
                fadeOut.addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    trade_history_update_bar?.alpha = value
                    if (value == 0f) {
                        trade_history_update_bar?.visibility =
                            View.GONE
                    }
                }
                fadeOut.start()
            }, 1000)
        } catch (e: Exception) {
        }
    }

    /**
     * Receives the index of the tapped row within the labels passed to showFilterPopup.
     */
    interface SelectListener {
        fun onItemSelected(index: Int)
    }

    companion object {
        /**
         * The way to supply the account that the account getter and initConstants require.
         */
        fun newInstance(account: TradeAccount): StatementListFragment {
            val fragment = StatementListFragment()
            val args = Bundle()
            args.putParcelable(OrderActionListener.KEY_TRADE_ACCOUNT, account)
            fragment.arguments = args
            return fragment
        }
    }
}
