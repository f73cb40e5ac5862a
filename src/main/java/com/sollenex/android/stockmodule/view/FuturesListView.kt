/*
 * Shows futures as expandable groups: one list request returns the group headers, then one
 * contract request per header fills that group's rows. Each header goes into a pending list and is
 * removed when its contract request succeeds or fails. Only when that list is empty are the cached
 * headers and the symbol-keyed contract lists copied into the two collections the adapter reads,
 * and the refresh is finished. The adapter gives each group a column-title row plus one row per
 * contract. Each group's expanded flag is kept in account storage under its name, with the first
 * group open by default.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.AppContext
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.android.stockmodule.model.FundType
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.adapter.GroupedRecyclerAdapter
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.util.PrivilegeConfig
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import java.util.Collections

/**
 * 国际期货热门榜单
 */

class FuturesListView(context: Context, val fundType: FundType) : QuoteCenterModuleBaseView(context, false) {
    private var refreshLayout: SmartRefreshLayout? = null
    private var emptyView: View? = null
    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null

    private var adapter: FuturesAdapter? = null

    /**
     * The adapter holds these two collections by reference, so they are changed in place by
     * applyLoadedData and then announced with notifyDataSetChanged.
     */
    private val displayList = ArrayList<TopListQuote>()
    private val displayMap = HashMap<String, List<TopListQuote>>()

    /**
     * Headers from the latest list response; their indices match group positions once
     * applyLoadedData has copied them into displayList.
     */
    private val topListCache: MutableList<TopListQuote> = ArrayList()

    /**
     * Contract lists keyed by group symbol, filled as requests return and copied as a whole into
     * displayMap.
     */
    private val quotesBySymbol: HashMap<String, List<TopListQuote>> = HashMap()

    /**
     * Headers whose contract request has not come back yet; a synchronized list that loses one
     * entry per callback.
     */
    private var pendingQuotes: MutableList<TopListQuote> =
        Collections.synchronizedList(mutableListOf<TopListQuote>())

    init {
        initInflater(context)
        setup()
    }

    override fun createView(inflater: LayoutInflater?, context: Context) {
        contentView = inflater?.inflate(R.layout.quote_center_futures_list_view, null)
        recyclerView = contentView?.findViewById(R.id.recycler_view)
        emptyView = contentView?.findViewById(R.id.empty_view_for_list)
        refreshLayout = contentView?.findViewById(R.id.smart_refresh_layout)
        // Only pull-to-refresh is enabled, and each pull runs refresh(), which requests the
        // headers again.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            refresh()
        }
        // Hidden until a refresh ends and updateRefreshState decides.
        this.setEmptyVisible(false)
        recyclerView?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        // The adapter gets the display collections, not the caches, so rows change only when a
        // complete load is published.
        adapter = FuturesAdapter(displayList, displayMap)
        recyclerView?.adapter = adapter

        // Expand and collapse taps are persisted through setExpanded, so the next load restores
        // them.
        adapter?.setOnGroupToggleListener(object : GroupedRecyclerAdapter.OnGroupToggleListener {
            override fun onGroupExpanded(groupPosition: Int) {
                setExpanded(groupPosition, true)
            }

            override fun onGroupCollapsed(groupPosition: Int) {
                setExpanded(groupPosition, false)
            }
        })
    }

    override fun setup() {
        // autoRefresh fires the listener set in createView, so the first load takes the same path
        // as a pull.
        refreshLayout?.autoRefresh()
    }

    override fun refresh() {
        fetchTopLists()
    }

    private fun fetchTopLists() {
        // Requests the group headers for this fund type; an error or a null or empty list only
        // ends the refresh and updates the empty view, leaving the current rows in place.
        StockClientManager.instance().basicApi.getFuturesList(fundType.type, object : ResponseListener<ArrayList<TopListQuote>> {
            override fun onResponse(response: ArrayList<TopListQuote>?) {
                handleList(response as ArrayList<TopListQuote>?)
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                updateRefreshState()
            }

            private fun handleList(model: ArrayList<TopListQuote>?) {
                if (model.isNullOrEmpty()) {
                    updateRefreshState()
                } else {
                    updateTopLists(model)
                }
            }
        })
    }

    /**
     * Called only with a non-empty list, so at least one contract request starts and
     * applyLoadedData will eventually publish.
     */
    private fun updateTopLists(topLists: ArrayList<TopListQuote>) {
        topListCache.clear()
        topListCache.addAll(topLists)
        // Expand states are rebuilt from the new headers before any contracts arrive, so they line
        // up with the group positions being loaded.
        initExpandStates()

        // All headers are marked pending before any request is sent, so the list cannot reach
        // empty until every header's request has returned.
        pendingQuotes.clear()
        pendingQuotes.addAll(topListCache)

        for (quote in topListCache) {
            loadTypeQuotes(quote)
        }
    }

    private fun loadTypeQuotes(quote: TopListQuote) {
        // Requests the contracts of one group. Both outcomes drop the header from pendingQuotes
        // and then try to publish, so a failed group still lets the load complete, just without
        // its rows.
        StockClientManager.instance().basicApi.getFuturesContracts(quote.symbol, 1, 100, object : ResponseListener<ArrayList<TopListQuote>> {
            override fun onResponse(response: ArrayList<TopListQuote>?) {
                handleList(response as ArrayList<TopListQuote>?)
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                pendingQuotes.remove(quote)
                applyLoadedData()
            }

            private fun handleList(result: ArrayList<TopListQuote>?) {
                pendingQuotes.remove(quote)
                // Stores the result under the header's symbol before checking whether this was the
                // last pending request.
                quote.symbol.onQuotesLoaded(result)
                applyLoadedData()
            }
        })
    }

    /**
     * Extension on the group symbol; a null result stores nothing, so a list stored under this
     * symbol earlier is kept.
     */
    private fun String.onQuotesLoaded(resultList: ArrayList<TopListQuote>?) {
        if (resultList != null) {
            quotesBySymbol[this] = resultList
        }
    }

    private fun applyLoadedData() {
        // Publishes only once every pending request has returned. Example: with three headers, the
        // first two callbacks change nothing here and the third copies everything and ends the
        // refresh.
        if (pendingQuotes.isEmpty()) {
            displayList.clear()
            displayList.addAll(topListCache)

            displayMap.clear()
            displayMap.putAll(quotesBySymbol)
            adapter?.notifyDataSetChanged()
            updateRefreshState()
        }
    }

    private fun updateRefreshState() {
        refreshLayout?.finishRefresh()
        // The empty view follows the contract map, not the header list, so a load whose contract
        // requests all failed still shows it.
        setEmptyVisible(quotesBySymbol.isEmpty())
    }

    private fun setEmptyVisible(visible: Boolean) {
        emptyView?.setVisibility(
            if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )
    }

    /**
     * Group rows come from the header list and child rows from the contract list stored under that
     * header's symbol. Child 0 of each group is a column-title row and child n shows contract n-1.
     */
    inner class FuturesAdapter(
        private val groups: List<TopListQuote>,
        private val groupQuotesMap: HashMap<String, List<TopListQuote>>
    ) : GroupedRecyclerAdapter<TitleViewHolder, ContentViewHolder>() {
        /**
         * Only child rows use these types: groupViewType marks the column-title row at child 0 and
         * childViewType marks contract rows.
         */
        private val groupViewType = 1
        private val childViewType = 2

        override fun createGroupViewHolder(parent: ViewGroup): TitleViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.quote_center_list_title_common,
                parent, false
            )
            return TitleViewHolder(view)
        }

        /**
         * The holder's flag says whether contract views are looked up; the title row passes false
         * and leaves them null.
         */
        override fun createChildViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            return if (viewType == groupViewType) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.quote_center_list_content_title_common, parent, false)
                ContentViewHolder(view, false)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.quote_center_list_content_item_common,
                    parent, false
                )
                ContentViewHolder(view, true)
            }
        }

        override fun bindGroupViewHolder(viewHolder: TitleViewHolder, groupPosition: Int) {
            // Guards against a group position beyond the current header list.
            if (groupPosition < groups.size) {
                viewHolder.titleView?.text = groups.get(groupPosition).name
                val arrow = viewHolder.titleView?.compoundDrawables?.get(2)
                //右侧没有图标时才设置箭头
                if (arrow == null) {
                    setGroupArrow(viewHolder.titleView, expandedStates.get(groupPosition))
                }
            }
        }

        override fun bindChildViewHolder(
            viewHolder: ContentViewHolder,
            groupPosition: Int,
            childPosition: Int,
            viewType: Int
        ) {
            // Rows whose group has no stored contracts are left unbound; only the bottom margin
            // below still applies.
            ensureGroupStates(groupPosition)?.let { quotes ->
                if (viewType == childViewType && childPosition - 1 < quotes.size) {
                    val quote = quotes.get(childPosition - 1)
                    viewHolder.nameView?.text = quote.name
                    viewHolder.codeView?.text = quote.symbol
                    QuoteTextFormatter.setTickedPriceText(
                        viewHolder.column2View,
                        quote.current, quote.tickSize
                    )
                    QuoteTextFormatter.bindTopListColor(
                        viewHolder.column2View, PrivilegeConfig.instance(), quote,
                        "percent"
                    )
                    // run puts the formatter in scope so its extension function can be called on
                    // the view.
                    QuoteTextFormatter.run { viewHolder.column3View.setSignedPercent(quote.percent) }
                    QuoteTextFormatter.bindTopListColor(
                        viewHolder.column3View, PrivilegeConfig.instance(), quote,
                        "percent"
                    )
                    // Main contracts get a tag to the right of the name, and others clear it,
                    // because holders are reused between rows.
                    if (quote.isMain) {
                        viewHolder.nameView?.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0,
                            R.drawable.tag_futures_main, 0
                        )
                    } else {
                        viewHolder.nameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    // The whole group is converted so the detail screen can page through its
                    // contracts, starting at the tapped one.
                    viewHolder.itemView.setOnClickListener {
                        val stocks = StockDataUtils.topListToStocks(quotes)
                        openStockDetail(stocks, groupPosition, childPosition - 1)
                    }
                }
            }
            // The last child of a group gets a 10dp bottom gap and every other child 0, set on
            // each bind because views are recycled. Example: 3 contracts give 4 children, so child
            // 3 gets the gap.
            if (viewHolder.itemView.layoutParams is ViewGroup.MarginLayoutParams) {
                val lp = viewHolder.itemView.layoutParams
                if (childPosition == getChildCount(groupPosition) - 1) {
                    (lp as ViewGroup.MarginLayoutParams).bottomMargin =
                        DisplayUtils.dipToPxFloat(10f).toInt()
                } else {
                    (lp as ViewGroup.MarginLayoutParams).bottomMargin = 0
                }
            }
        }

        override fun getGroupCount() = groups.size
        /**
         * One title row plus one row per contract; a group with no stored list has 0 children, so
         * not even its title row appears.
         */
        override fun getChildCount(groupPosition: Int): Int {
            return ensureGroupStates(groupPosition)?.run {
                return@run this.size + 1
            } ?: 0
        }

        /**
         * Looks up a group's contract list through its header symbol; returns null for an
         * out-of-range position or for a symbol with no entry.
         */
        private fun ensureGroupStates(groupPosition: Int): List<TopListQuote>? {
            var list: List<TopListQuote>? = null
            if (groupPosition < groups.size) {
                if (groupQuotesMap.containsKey(groups[groupPosition]?.symbol ?: "")) {
                    list = groupQuotesMap[groups[groupPosition]?.symbol ?: ""]
                }
            }
            return list
        }

        /**
         * Position alone decides the type: child 0 is the title row and every other child is a
         * contract.
         */
        override fun getChildViewType(childPosition: Int): Int {
            return if (childPosition == 0) groupViewType else childViewType
        }

        override fun onGroupExpand(groupVH: TitleViewHolder, groupPosition: Int) {
            //箭头改为向下
            setGroupArrow(groupVH.titleView, true)
            //点击
            val e = TrackEvent(2815, 4)
            // Records which header was opened under the current fund type.
            e.addProperty("board_name", fundType.typeName)
            e.addProperty("合约名称", groups[groupPosition].name)
            EventFacade.report(e)
        }

        override fun onGroupCollapse(groupVH: TitleViewHolder, groupPosition: Int) {
            //箭头改回向右
            setGroupArrow(groupVH.titleView, false)
        }

        /**
         * Puts a theme-resolved down or right arrow in the left drawable slot, replacing any other
         * compound drawables on the title.
         */
        private fun setGroupArrow(groupTextView: TextView?, isExpand: Boolean) {
            if (groupTextView != null) {
                val arrowRes: Int
                if (isExpand) {
                    arrowRes = ResourceUtil.getThemeResourceId(
                        R.attr.attr_arrow_down,
                        groupTextView.context.theme
                    )
                } else {
                    arrowRes = ResourceUtil.getThemeResourceId(
                        R.attr.attr_arrow_right,
                        groupTextView.context.theme
                    )
                }
                groupTextView.setCompoundDrawablesWithIntrinsicBounds(
                    arrowRes,
                    0,
                    0,
                    0
                )
            }
        }

        /**
         * Opens the detail list at index within the group's stocks, then reports the tapped symbol
         * with the fund type tab.
         */
        private fun openStockDetail(stocks: List<Stock>, groupPosition: Int, index: Int) {
            StockDetailNavigator.openStockDetailList(
                AppContext.AppContextHolder, stocks as java.util.ArrayList<Stock>?, index,
                "extra_come_from_type",
                "381",
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            //点击跳转四级页面
            val e = TrackEvent(2800, 122)
            e.addProperty("type", "国际期货")
            e.addProperty("tab", fundType.typeName)
            e.addProperty("source", "2")
            e.addProperty("symbol", stocks[index].symbol)
            EventFacade.report(e)
        }
    }

    /**
     * Stores the state under the header's name; a position past topListCache is ignored.
     */
    private fun setExpanded(groupPosition: Int, isExpanded: Boolean) {
        getQuoteAt(groupPosition)?.let {
            StockPreferences.getAccountStockStorage().putBoolean(
                getExpandStateKey(it.name),
                isExpanded
            )
        }
    }


    /**
     * Builds one flag per header, in order, and hands the list to the adapter; each flag is read
     * from account storage, with the first group open and the rest closed by default.
     */
    private fun initExpandStates() {
        val expendStates: MutableList<Boolean> = ArrayList()
        for (i in topListCache.indices) {
            val defaultExpand = i == 0

            // A group with a null name gets the default state, so every group keeps its own
            // position in the state list.
            topListCache.get(i).name?.let {
                expendStates.add(
                    StockPreferences.getAccountStockStorage()
                        .getBoolean(getExpandStateKey(it), defaultExpand)
                )
            } ?: expendStates.add(defaultExpand)
        }
        adapter?.setExpandedStates(expendStates)
    }

    /**
     * Keys are per group name, so headers that share a name also share one state.
     */
    private fun getExpandStateKey(name: String): String {
        return "QUOTE_CENTER_FUTURES_LIST_EXPAND_STATE.${name}"
    }

    /**
     * Bounds-checked lookup of the latest headers by group position.
     */
    private fun getQuoteAt(groupPosition: Int): TopListQuote? {
        return if (groupPosition < topListCache.size) topListCache.get(groupPosition) else null
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView? = itemView.findViewById(R.id.title)

        init {
            // The title layout's more link is hidden for every group header.
            itemView.findViewById<View>(R.id.show_more)?.visibility = View.GONE
        }
    }

    /**
     * Title rows pass false and keep all four views null; contract rows look them up and tag the
     * code with a futures icon.
     */
    inner class ContentViewHolder(itemView: View, isItem : Boolean) : RecyclerView.ViewHolder(itemView) {
        var nameView: TextView? = null
        var codeView: TextView? = null
        var column2View: TextView? = null
        var column3View: TextView? = null
        init {
            if(isItem){
                nameView = itemView.findViewById(R.id.stock_name)
                codeView = itemView.findViewById(R.id.stock_code)
                column2View = itemView.findViewById(R.id.column_two)
                column3View = itemView.findViewById(R.id.column_three)
                codeView?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.tag_futures,
                    0, 0, 0
                )
            }
        }
    }
}
