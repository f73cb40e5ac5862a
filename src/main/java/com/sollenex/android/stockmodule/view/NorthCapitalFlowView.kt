/*
 * Shows a list of industry rows with name, symbol, a percent column and a north-inflow column,
 * loaded from the basic API and sorted by whichever header the user tapped. Header taps set
 * orderBy, flip or reset the sort direction, redraw the header arrows and reload; pull-to-refresh
 * reloads with the same settings. Each response fills one ArrayList that the view and its adapter
 * share, so a reload only has to refill it and notify the adapter. Tapping a row opens stock
 * details for every loaded row, starting at the tapped one.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.IndustryBeanNew
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter.Companion.setPercentText
import com.sollenex.gear.util.DateUtil
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig

class NorthCapitalFlowView(context: Context, private val indClass: String, var orderBy: String, val source: String) : QuoteCenterModuleBaseView(context, false) {

    private var updateDateView: TextView? = null
    private var percentView: TextView? = null
    private var northInflowView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var emptyView: View? = null
    /**
     * Built over beanList itself, not a copy, so setup refilling beanList is what the adapter
     * shows after notifyDataSetChanged.
     */
    private var adapter: NorthCapitalFlowAdapter? = null
    private var sortColumn = 0 // 1: percent, 2: north inflow, others: no sorted column
    private val beanList = ArrayList<IndustryBeanNew>()
    private val defaultOrder = "desc"
    /**
     * "desc" means descending and the empty string stands for the other direction; it is sent to
     * the API as is and chooses the header arrow.
     */
    private var currentOrder = defaultOrder

    init {
        initInflater(context)
    }

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        contentView = themeInflater.inflate(R.layout.quote_center_north_capital_flow_listview, null)
        updateDateView = contentView?.findViewById(R.id.update_date) as TextView?
        percentView = contentView?.findViewById(R.id.title2) as TextView?
        northInflowView = contentView?.findViewById(R.id.title3) as TextView?
        recyclerView = contentView?.findViewById(R.id.recycler_view) as RecyclerView?
        refreshLayout = contentView?.findViewById(R.id.smart_refresh_layout) as SmartRefreshLayout?
        emptyView = contentView?.findViewById(R.id.empty_view_for_list)
        adapter = NorthCapitalFlowAdapter(beanList)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                refresh()
            }
        })

        // Runs the first load while the view is built: sortColumn starts at 0, so column 2 gets
        // "desc", but the request uses orderBy as the constructor supplied it.
        sortByColumn(2)

        percentView?.setOnClickListener {
            orderBy = "percent"
            sortByColumn(1)
        }

        northInflowView?.setOnClickListener {
            orderBy = "north_inflow"
            sortByColumn(2)
        }
    }

    private fun sortByColumn(column: Int) {
        // The returned order is also stored in the field, so the request made by refresh uses it.
        val currentOrder = toggleSortOrder(column)
        updateSortArrows(currentOrder, sortColumn)
        refresh()
    }

    override fun refresh() {
        setup()
    }

    // Clicking the already sorted column switches the order, another column starts with the default order
    private fun toggleSortOrder(column: Int): String {
        if (this.sortColumn == column) {
            if ("desc" == currentOrder) {
                this.currentOrder = ""
            } else if ("" == currentOrder) {
                this.currentOrder = defaultOrder
            } else {
                this.currentOrder = defaultOrder
            }
        } else {
            this.currentOrder = defaultOrder
        }

        this.sortColumn = column
        return currentOrder
    }

    /**
     * Unknown columns map to no view, so neither header changes; otherwise the other header is
     * reset to the neutral arrow before the chosen one gets its arrow.
     */
    private fun updateSortArrows(order: String, column: Int) {
        val columnView = when (column) {
            1 -> percentView
            2 -> northInflowView
            else -> null
        }
        val columnSortArrow = when (order) {
            "desc" -> R.drawable.arrow_down_sort_new
            "" -> R.drawable.arrow_up_sort_new
            else -> R.drawable.arrow_no_sort_new
        }

        if (columnView != null) {
            if (percentView != columnView) {
                percentView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0)
            }
            if (northInflowView != columnView) {
                northInflowView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0)
            }
        }

        columnView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, columnSortArrow, 0)
    }

    /**
     * The request sends indClass, orderBy and currentOrder; both callbacks end in
     * updateLoadingState so the refresh spinner always stops.
     */
    override fun setup() {
        StockModuleManager.getInstance().basicApi.getIndustryList(1, 50, indClass, orderBy, currentOrder, object : ResponseListener<ArrayList<IndustryBeanNew>> {

            override fun onResponse(beanList: ArrayList<IndustryBeanNew>?) {
                // A null or empty response leaves the previous rows on screen instead of clearing
                // them.
                if (beanList is ArrayList<IndustryBeanNew> && !beanList.isEmpty()) {
                    // The parameter shadows the field of the same name, so the qualified form is
                    // needed to reach the shared list.
                    this@NorthCapitalFlowView.beanList.clear()
                    this@NorthCapitalFlowView.beanList.addAll(beanList)
                    adapter?.notifyDataSetChanged()
                    val first = this@NorthCapitalFlowView.beanList[0]

                    // The date shown in the header comes from the first row only.
                    showUpdateDate(first.updateTime)
                }
                updateLoadingState()
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                updateLoadingState()
            }
        })
    }

    private fun showUpdateDate(time: Long) {

        val dateString = DateUtil.formatDate(time, "yyyy-MM-dd")
        // If formatting yields nothing, the previous date text stays.
        if (!TextUtils.isEmpty(dateString)) {
            updateDateView?.text = "$dateString"
        }

    }

    private fun updateLoadingState() {
        // The empty view depends on the list held, not on the last response, so after an error it
        // only appears if nothing was ever loaded.
        emptyView?.visibility = if (beanList.isEmpty()) View.VISIBLE else View.GONE
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    inner class NorthCapitalFlowAdapter(private val beanList: ArrayList<IndustryBeanNew>) : RecyclerView.Adapter<NorthCapitalFlowViewHolder>() {


        val items: ArrayList<IndustryBeanNew>
            get() = beanList

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NorthCapitalFlowViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.quote_center_north_capital_flow_listview_item, parent, false)
            return NorthCapitalFlowViewHolder(view)
        }

        override fun getItemCount(): Int {
            return beanList.size
        }

        override fun onBindViewHolder(holder: NorthCapitalFlowViewHolder, position: Int) {
            // Guards against a position beyond the current list size.
            if (position < beanList.size) {
                val ibn = beanList[position]

                holder.nameView.text = ibn.name
                holder.symbolView.text = ibn.symbol

                holder.column2View.setPercentText(ibn.percent)
                // The text colour is picked by resolveCode from the same percent value.
                holder.column2View.setTextColor(PrivilegeConfig.getInstance().resolveCode(ibn.percent))

                QuoteTextFormatter.setNumberText(holder.column3View, ibn.northInflow)

                holder.itemView.setOnClickListener {
                    // The whole loaded list is passed with this row's position as the start index,
                    // so the detail screen can page through the other rows.
                    StockDetailNavigator.openStockDetailList(holder.itemView.context,
                            convertToStocks(items)
                            , position, "extra_come_from_type",
                            StockCodeMapper.getSubMarketCode(this@NorthCapitalFlowView.source), null)
                }
            }
        }

        /**
         * Keeps the list order so the passed position points at the tapped row.
         */
        private fun convertToStocks(list: ArrayList<IndustryBeanNew>): ArrayList<Stock> {
            val stockList = ArrayList<Stock>()

            for (ibn in list) {
                val name = ibn.name
                val symbol = ibn.symbol
                stockList.add(Stock(name, symbol))
            }

            return stockList
        }

    }

    inner class NorthCapitalFlowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each holder looks up its four text views once, on creation, and binding then only sets
         * their content.
         */
        val nameView: TextView = itemView.findViewById<View>(R.id.name) as TextView
        val symbolView: TextView = itemView.findViewById<View>(R.id.symbol) as TextView
        val column2View: TextView = itemView.findViewById<View>(R.id.column2) as TextView
        val column3View: TextView = itemView.findViewById<View>(R.id.column3) as TextView

    }
}
