/*
 * Shows one account's transaction records as a paged list, with a buy/sell side filter and a
 * date-range filter in drop-down popups. onViewCreated wires the filter bar and the header, turns
 * off pull-to-refresh, installs a load-more listener and fetches page 1. loadTransactions asks
 * TradeGateway for 20 records using the current side, page and time fields. Its response updates
 * page and maxPage, and displayTransactions then merges the rows into the adapter's list off the
 * main thread before updating the views on it. Choosing a filter stores it in a field and reloads
 * from page 1, so the fields are the only state shared between popups and requests.
 */
package com.sollenex.xueying.trade.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.sollenex.android.client.HostBoundListener
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.xueying.trade.OrderActionListener
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.adapter.TradeHistoryAdapter2
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.model.Transaction
import com.sollenex.xueying.trade.view.TimeFilterView
import java.util.ArrayList
import java.util.Collections

class TransactionListFragment : TradeBaseFragment(), OrderActionListener {

    companion object {
        /**
         * The account goes into the arguments under ARG_ACCOUNT, and the account property reads it
         * back from there. A fragment built any other way must carry the same argument, or that
         * property throws.
         */
        fun newInstance(account: TradeAccount): TransactionListFragment {
            val fragment = TransactionListFragment()
            val bundle = Bundle()
            bundle.putParcelable(OrderActionListener.ARG_ACCOUNT, account)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Kept across view recreation: onCreateView inflates only when this is null and otherwise
     * returns the existing view.
     */
    private var rootView: View? = null
    private var adapter: TradeHistoryAdapter2? = null

    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Index into both sideValues and sideLabels; 0 means no side filter, because sideValues[0] is
     * null.
     */
    private var selectedSideIndex = 0
    private val filterLabels = arrayOf("全部方向", "日期")
    /**
     * Parallel to sideLabels: entry i is sent to the gateway while sideLabels[i] is shown, so both
     * arrays must keep the same length and order.
     */
    private val sideValues = arrayOf<String?>(null, "SELL", "BUY")
    private val sideLabels = arrayOf("全部方向", "卖出", "买入")
    /**
     * Passed back into TimeFilterView.applyFilter so that a reopened date popup shows the previous
     * choice.
     */
    private var timeFilterMode = TimeFilterView.noneTimeKey
    /**
     * Last page number reported by the server. maxPage stays -1 until the first response arrives,
     * which keeps load-more from firing before then.
     */
    private var page = 1
    private var maxPage = -1
    private var sidePopup: PopupWindow? = null
    private var timePopup: PopupWindow? = null

    override val account: TradeAccount
        get() = arguments!!.getParcelable<TradeAccount>(OrderActionListener.ARG_ACCOUNT)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trade_transaction_list, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFilterViews()
        initTitleColumns()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setOnLoadMoreListener(OnLoadMoreListener {
                    // Example: after page 2 of a max_page of 3 comes back, this loads page 3. Once
                    // page reaches 3 the listener does nothing, and while maxPage is -1 nothing
                    // loads either.
                    if (page < maxPage && maxPage != -1) {
                        loadTransactions(true)
                    }
                })
        adapter = TradeHistoryAdapter2(context, account)
        val lv = requireView().findViewById<ListView>(R.id.transaction_list)
        lv.adapter = adapter
        // First load fetches page 1 with no side and no date range.
        loadTransactions()
    }

    //布局初始化
    private fun initFilterViews() {
        // Both filter items reuse one layout, so each label is looked up inside its own container.
        val sideFilterLabel = requireView().findViewById<View>(R.id.transition_filter_order_side)
            .findViewById<TextView>(R.id.filter_label)
        val timeFilterLabel = requireView().findViewById<View>(R.id.transition_filter_order_time)
            .findViewById<TextView>(R.id.filter_label)

        sideFilterLabel.text = filterLabels[0]
        timeFilterLabel.text = filterLabels[1]

        // Opening a popup turns the arrow up; each popup's dismiss listener turns it back down.
        requireView().findViewById<View>(R.id.transition_filter_order_side)
            .setOnClickListener {
                showSidePopup()
                val sideFilter = requireView().findViewById<View>(R.id.transition_filter_order_side)
                setFilterArrow(sideFilter, true)
            }

        requireView().findViewById<View>(R.id.transition_filter_order_time)
            .setOnClickListener {
                showTimePopup()
                val timeFilter = requireView().findViewById<View>(R.id.transition_filter_order_time)
                setFilterArrow(timeFilter, true)
            }
    }

    //全部方向弹窗
    private fun showSidePopup() {
        // A new content view and PopupWindow are built on every open, so the checkmark always
        // reflects the current selectedSideIndex.
        val contentView = LayoutInflater.from(context).inflate(R.layout.widget_filter_pop_container, null) as LinearLayout
        val filterPopContainer = contentView.findViewById<LinearLayout>(R.id.filter_pop_container)

        filterPopContainer.removeAllViews()
        sideLabels.withIndex().forEach { (index, sideLabel) ->
            val filterItem = LayoutInflater.from(context).inflate(R.layout.widget_filter_pop_item,
                    null)
            filterItem.setOnClickListener {
                // Picking a side updates the label, closes the popup and reloads from page 1. The
                // date range stays as it is.
                selectedSideIndex = index//全部方向选择index
                val transitionView = requireView().findViewById<View>(R.id.transition_filter_order_side)
                setFilterLabel(transitionView, sideLabels[index])
                sidePopup?.dismiss()
                loadTransactions()
            }

            val filterItemLabel = filterItem.findViewById<TextView>(R.id.filter_item_label)
            filterItemLabel.text = sideLabel
            if (index == selectedSideIndex) {
                filterItem.findViewById<ImageView>(R.id.filter_item_is_checked).visibility = View.VISIBLE
            } else {
                filterItem.findViewById<ImageView>(R.id.filter_item_is_checked).visibility = View.GONE
            }
            filterPopContainer.addView(filterItem)
        }

        contentView.findViewById<View>(R.id.pop_mask)!!.setOnClickListener {
            sidePopup?.dismiss()
        }

        // Assigned before showing, because the item and mask click handlers read sidePopup when
        // clicked and must dismiss this instance.
        sidePopup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        sidePopup?.setBackgroundDrawable(ResourceUtil.getDrawable(R.color.transparent))
        sidePopup?.setOnDismissListener {
            val sideFilter = requireView().findViewById<View>(R.id.transition_filter_order_side)
            setFilterArrow(sideFilter, false)
        }
        sidePopup?.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.transition_filter_container))
    }

    //日期弹窗
    private fun showTimePopup() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.widget_filter_pop_container, null) as LinearLayout
        val filterPopContainer = contentView.findViewById<LinearLayout>(R.id.filter_pop_container)

        filterPopContainer.removeAllViews()
        val filterView = TimeFilterView(context)
        //保存日期筛选
        filterView.applyFilter(startTime, endTime, timeFilterMode)
        filterView.listener = object : TimeFilterView.FilterListener {
            override fun onFilterChanged(startTime: Long, endTime: Long, filterLabel: String, filterMode: String) {
                timePopup?.dismiss()

                this@TransactionListFragment.startTime = startTime
                this@TransactionListFragment.endTime = endTime
                this@TransactionListFragment.timeFilterMode = filterMode

                // Both times at zero means the date filter was cleared. The label returns to the
                // default text, and the mode is reset to noneTimeKey, overriding the filterMode
                // just stored.
                if (this@TransactionListFragment.startTime == 0L && this@TransactionListFragment.endTime == 0L) {
                    val transitionView = requireView().findViewById<View>(R.id.transition_filter_order_time)
                    setFilterLabel(transitionView, filterLabels[1])
                    timeFilterMode = TimeFilterView.noneTimeKey
                } else {
                    val transitionView = requireView().findViewById<View>(R.id.transition_filter_order_time)
                    setFilterLabel(transitionView, filterLabel)
                }
                // Any date change reloads from page 1 with the current side.
                loadTransactions()
            }
        }
        filterPopContainer.addView(filterView)

        contentView.findViewById<View>(R.id.pop_mask)!!.setOnClickListener {
            timePopup?.dismiss()
        }

        timePopup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        timePopup?.setBackgroundDrawable(ResourceUtil.getDrawable(R.color.transparent))
        timePopup?.setOnDismissListener {
            val timeFilter = requireView().findViewById<View>(R.id.transition_filter_order_time)
            setFilterArrow(timeFilter, false)
        }

        timePopup?.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.transition_filter_container))
    }

    private fun initTitleColumns() {
        val column1 = findViewById(R.id.title_column_one) as TextView
        val column2 = findViewById(R.id.title_column_two) as TextView
        val column3 = findViewById(R.id.title_column_three) as TextView
        val column4 = findViewById(R.id.title_column_four) as TextView

        column1.setText(R.string.xy_trade_history_transaction_header_column_1)
        column2.setText(R.string.xy_trade_history_transaction_header_column_2)
        column3.setText(R.string.xy_trade_history_transaction_header_column_3)
        column4.setText(R.string.xy_trade_history_transaction_header_column_4)
    }

    private fun loadTransactions(loadMore: Boolean = false) {
        // This local shadows the field: load-more requests this.page + 1 and every other load
        // restarts at 1. The field changes only when a response arrives.
        val page = if (loadMore) this.page + 1 else 1
        val side = if (selectedSideIndex < 0) null else sideValues[selectedSideIndex]
        TradeGateway.getRecordsPage(
                account,
                side,
                page,
                20,
                startTime / 1000,
                endTime / 1000,
                object : HostBoundListener<JsonObject>(this@TransactionListFragment) {
                    public override fun onResponse(response: JsonObject?) {
                        // The matching indicator is stopped first, so it ends even when the
                        // response is null.
                        if (loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        }

                        // A null response leaves the list, page and maxPage unchanged.
                        if (response == null) {
                            return
                        }
                        var transactions: ArrayList<Transaction>? = null
                        // A missing "list" field is treated as an empty page.
                        if (response.get("list") != null) {
                            val listTypeToken = object : TypeToken<ArrayList<Transaction>>() {}.type
                            transactions = GsonHolder.getGson().fromJson<ArrayList<Transaction>>(
                                    response.get("list").asJsonArray,
                                    listTypeToken
                            )
                        }
                        // Missing fields default to 1, and page 1 with maxPage 1 stops further
                        // load-more.
                        this@TransactionListFragment.page = JsonFieldReader.getInt(response, "page", 1)
                        this@TransactionListFragment.maxPage = JsonFieldReader.getInt(response, "max_page", 1)
                        if (transactions == null) {
                            transactions = ArrayList()
                        }
                        displayTransactions(transactions, loadMore)
                    }

                    // An error only stops the indicator; the list and paging state stay as they
                    // were.
                    public override fun onErrorResponse(error: SNBFClientException) {
                        if (loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        }
                    }
                }
        )
    }

    private fun displayTransactions(items: List<Transaction>, loadMore: Boolean) {
        if (adapter == null) {
            return
        }
        // Works on the adapter's own transactions list on the io worker: it clears or appends,
        // sorts the whole list in Transaction's natural order and builds the display items there.
        // Only the view changes are posted back to the main worker.
        ThreadPools.ioWorker.schedule {
            val transactions = adapter!!.transactions
            // A fresh load replaces the rows and load-more appends, so sorting runs over the
            // merged list.
            if (!loadMore) {
                transactions.clear()
            }
            transactions.addAll(items)
            Collections.sort(transactions)
            val adapterItems = adapter?.buildItems(transactions)

            ThreadPools.mainWorker.schedule {
                // The empty view depends on the merged list, so an empty load-more page keeps the
                // existing rows visible.
                if (transactions.size == 0) {
                    view?.findViewById<View>(R.id.empty_view)?.visibility = View.VISIBLE
                    view?.findViewById<ListView>(R.id.transaction_list)?.visibility = View.GONE
                } else {
                    view?.findViewById<View>(R.id.empty_view)?.visibility = View.GONE
                    view?.findViewById<ListView>(R.id.transaction_list)?.visibility = View.VISIBLE
                }
                //是否可以加载更多
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        ?.setEnableLoadMore(items.size == 20)

                // view and adapter are read with ?. because the view may be gone by the time this
                // task runs.
                adapter?.setItems(adapterItems)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
