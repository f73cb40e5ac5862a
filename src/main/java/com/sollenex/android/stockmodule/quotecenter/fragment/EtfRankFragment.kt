/*
 * Shows a paged ranking of ETFs for one fund type, sorted by percent change from highest to lowest
 * and fetched 50 rows per page. Pull-to-refresh resets to page 1 and replaces the rows, while
 * load-more moves to the next page and appends to them. applyPortfolios decides from each page's
 * size whether more pages remain, and a failed load-more moves the page number back. RankAdapter
 * reads the shared portfolios list behind one header row and gives the parallel stocks list to the
 * detail navigator when a row is tapped. The fund type comes from the arguments that launch
 * writes, and requestData does nothing until it is set.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
import com.sollenex.android.stockmodule.model.FundType
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig

/**
 * ETF 排行榜页：使用 smart_refresh + recycler_view 分页加载 ETF 排行数据。
 */
class EtfRankFragment : ThemedBaseFragment() {

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RankAdapter? = null

    private var fundType: FundType? = null
    /**
     * Rows are appended in the order the server returns them, so adapter position minus one is the
     * index into this list.
     */
    private var portfolios = ArrayList<OldPortFolio>()   // 已加载的全部排行数据
    /**
     * Rebuilt from the whole portfolios list after every applied page, so the click handler always
     * gets every loaded row.
     */
    private var stocks = ArrayList<Stock>()              // 从 portfolios 转换而来（用于跳转行情详情）
    /**
     * Starts at 1. loadNextPage raises it before the request, and a failed load-more lowers it
     * again.
     */
    private var page = 1                                 // 当前请求的页码
    private val pageSize = 50
    /**
     * Tells applyPortfolios whether to clear the old rows first, and tells the error handler
     * whether a page rollback applies.
     */
    private var firstPage = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onViewCreated starts the first request, because requestData returns
        // early while fundType is null.
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return themedInflater.inflate(R.layout.fragment_us_etf_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun readArguments() {
        fundType = arguments?.getParcelable("ARGUMENT_ETF_TYPE")
    }

    private fun setupActionBar() {
        supportBar?.displayOptions = 16
        supportBar?.setDisplayShowCustomEnabled(true)
        supportBar?.setCustomView(R.layout.common_title_with_right_icon)
        (supportBar?.customView?.findViewById<View>(R.id.action_title) as TextView).text = "星海-${fundType?.typeName}"
        supportBar!!.customView?.findViewById<View>(R.id.action_back)?.setOnClickListener { activity?.finish() }
        supportBar!!.customView?.findViewById<View>(R.id.action_icon)?.setOnClickListener { openSearchPage() }
    }

    private fun initViews() {
        setupActionBar()

        refreshLayout = view?.findViewById(R.id.smart_refresh_layout)
        recyclerView = view?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Load-more stays off until the first refresh starts, and reloadFirstPage turns it back
        // on.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadNextPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                reloadFirstPage()
            }
        })

        // 创建适配器并绑定到 RecyclerView
        adapter = RankAdapter()
        recyclerView?.adapter = adapter
        // autoRefresh triggers onRefresh, so the first load also goes through reloadFirstPage.
        refreshLayout?.autoRefresh()
    }

    private fun reloadFirstPage() {
        refreshLayout?.setEnableLoadMore(true)
        firstPage = true
        page = 1
        requestData()
    }

    private fun loadNextPage() {
        firstPage = false
        // Raised before the request so that requestData sends the new page number.
        page += 1
        requestData()
    }

    private fun requestData() {
        // Without a fund type no request is sent.
        val fundType = fundType ?: return
        val stockModuleManager = StockModuleManager.getInstance()
        stockModuleManager.getBasicApi().screenFunds(3, fundType.type, "percent", "desc", page, pageSize, object : ResponseListener<ArrayList<OldPortFolio>> {
            override fun onResponse(response: ArrayList<OldPortFolio>?) {
                // A null response leaves the rows unchanged but still stops the loading
                // indicators.
                if (response != null) {
                    applyPortfolios(response)
                }
                finishLoading()
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                // Only a failed load-more is rolled back. For example, if page 3 fails, page
                // returns to 2 and the next load-more asks for 3 again. A failed refresh stays on
                // page 1.
                if (!firstPage && page > 1) {
                    page -= 1
                }
                finishLoading()
            }
        })
    }

    private fun applyPortfolios(data: ArrayList<OldPortFolio>) {
        // An empty page turns load-more off and changes nothing else, so rows already shown stay
        // in place.
        if (data.isEmpty()) {
            refreshLayout?.setEnableLoadMore(false)
            return
        }
        if (firstPage) {
            portfolios.clear()
        }
        portfolios.addAll(data)
        stocks = StockDataUtils.portfolioToStocks(portfolios)
        adapter?.notifyDataSetChanged()
        // A short page counts as the last one. If 50 rows come back, load-more stays on; if 37
        // come back, it is turned off. A final page of exactly 50 leaves load-more on until the
        // next request returns empty.
        if (data.size < pageSize) {
            refreshLayout?.setEnableLoadMore(false)
        }
    }

    private fun finishLoading() {
        // Both finish calls run whichever gesture started the request, so this one method closes
        // either indicator.
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    private fun openSearchPage() {
        val args = Bundle().apply { putString("extra_from_page", "otl") }
        DefaultUrlOpener.open(requireContext(), "/u_search", args)
        requireActivity().overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out)
    }

    /**
     * ETF 排行 RecyclerView 适配器。
     * viewType=1 显示标题栏，viewType=0 显示数据行。
     */
    inner class RankAdapter : RecyclerView.Adapter<RankViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            // Only the first position is the header, so every other position is a data row.
            return if (position == 0) 1 else 0  // position=0 为标题行，其余为数据行
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankViewHolder {
            val layout = if (viewType == 1) {
                R.layout.quote_center_list_content_title_common
            } else {
                R.layout.quote_center_list_content_item_common
            }
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return RankViewHolder(view)
        }

        override fun onBindViewHolder(holder: RankViewHolder, position: Int) {
            if (getItemViewType(position) == 1) return  // 标题行不绑定数据
            // For example, position 1 maps to portfolios[0].
            val itemIdx = position - 1  // 减去标题行偏移
            // Skips any position beyond the loaded rows.
            if (itemIdx >= portfolios.size) return
            val portfolio = portfolios[itemIdx]

            holder.nameText?.text = portfolio.name
            holder.codeText?.text = portfolio.symbol
            QuoteTextFormatter.bindPortfolioValue(holder.column2Text, portfolio, "current")
            QuoteTextFormatter.bindPortfolioValue(holder.column3Text, portfolio, "percent")
            QuoteTextFormatter.bindPortfolioColor(holder.column2Text, PrivilegeConfig.getInstance(), portfolio, "current")
            QuoteTextFormatter.bindPortfolioColor(holder.column3Text, PrivilegeConfig.getInstance(), portfolio, "percent")

            // Passes the full stocks list together with this row's index into it.
            holder.itemView.setOnClickListener {
                context?.let {
                    StockDetailNavigator.openStockDetailList(it, stocks, itemIdx,
                        "extra_come_from_type", "030705", Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }

        /**
         * Never less than 1, so the header row shows even before any data arrives.
         */
        override fun getItemCount(): Int = portfolios.size + 1  // +1 为标题行
    }

    inner class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView? = itemView.findViewById(R.id.stock_name)
        val codeText: TextView? = itemView.findViewById(R.id.stock_code)
        val column2Text: TextView? = itemView.findViewById(R.id.column_two)
        val column3Text: TextView? = itemView.findViewById(R.id.column_three)

        init {
            // 给代码加上美股标签
            codeText?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Launcher {
        fun launch(context: android.content.Context?, type: FundType?) {
            // The key must match the one readArguments reads in onCreate.
            val args = Bundle().apply { putParcelable("ARGUMENT_ETF_TYPE", type) }
            val intent = StockSingleFragmentActivity.createIntentWithParams(context, EtfRankFragment::class.java, args)
            context?.startActivity(intent)
        }
    }
}
