/*
 * Shows one ranked quote list (stocks or funds) for the market, list type and source passed in its
 * arguments, and displays it in a RecyclerView that ends with a footer row. onCreate reads the
 * arguments and maps them once to the API type and market. onCreateView inflates the layout once
 * and reuses it. fetchList derives the sort field and order from the type, and requestTopList
 * sends the request to either the fund endpoint or the stock endpoint. Each non-empty response
 * replaces dataList, which the anonymous adapter reads directly, and every response updates the
 * empty view. Tapping a row opens the detail list and reports a tracking event; tapping the footer
 * asks an enclosing QuoteCenterItemFragment2 to open the full top list.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.text.TextUtils
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.FinanceNameLabels
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.Market
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.privilege.model.UserPrivilegeManager
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import rx.android.content.ContentObservable

class StockTopListFragment : BaseLazyTabFragment() {


    /**
     * Filled from the arguments in readArguments and left empty when a key is absent; type and
     * market drive the column layout, the sort key and the request routing.
     */
    private var type: String = ""
    private var market: String = ""
    private var source: String = ""

    /**
     * Shared by the response callbacks and the adapter, which reads it directly. It is replaced
     * only when a response has rows, so an empty or failed response keeps the rows already shown.
     */
    private var dataList = arrayListOf<TopListQuote>()
    // 榜单数据将要拉取的页面大小
    private var pageSize = DEFAULT_PAGE_SIZE
    // 正在请求标志位
    private var loading: Boolean = false
    // 下拉刷新标志位
    private var refreshRequested: Boolean = false


    //map type and market to actual api type and market
    private lateinit var apiType: String
    /**
     * Both are assigned in readArguments during onCreate, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var apiMarket: String

    /**
     * These stay null until initViews runs, and every use goes through safe calls.
     */
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var fundExplainView: TextView? = null
    private var placeHolderView: View? = null
    private var column2View: TextView? = null
    private var column3View: TextView? = null
    private var column4View: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the view is built, because initViews, updateTitleColumn and every
        // request read type, market and the mapped API values.
        readArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated only when no content view exists yet, so initViews and the color
        // subscription run once and a retained view is returned as is.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_stock_one_top_list, container, false)
            initViews()
            subscribeColorChanges()
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the first load once the view exists.
        fetchList()
    }

    override fun onResume() {
        super.onResume()
        // Retries when nothing is shown and no request is in flight. For example, a failed first
        // load leaves dataList empty and loading false, so the next resume calls refresh.
        if (dataList.isEmpty() && !loading) {
            refresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun readArguments() {
        // The non-null assertion throws if the fragment was created without arguments; newInstance
        // always supplies them.
        type = arguments!!.getString(typeKey, "")
        market = arguments!!.getString(marketKey, "")
        source = arguments!!.getString(sourceKey, "")

        // For example, market "CN" with type "mb" gives apiType "sh_sz" and apiMarket
        // Market.CN.toString().
        apiType = mapType(market, type)
        apiMarket = mapMarket(market)
    }

    private fun subscribeColorChanges() {
        // Each local broadcast on this action makes the adapter replace its config and rebind the
        // rows; addSubscription registers the subscription.
        addSubscription(ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged"))
            .subscribe {
                adapter.refreshColor()
            })
    }

    private fun initViews() {
        // The casts target nullable types, so an id missing from the layout leaves the field null
        // instead of throwing.
        recyclerView = contentView?.findViewById(R.id.recycler_view) as RecyclerView?
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter

        fundExplainView = contentView?.findViewById(R.id.fund_type_explain) as TextView?
        emptyView = contentView?.findViewById(R.id.empty_view_for_list)
        placeHolderView = contentView?.findViewById(R.id.place_holder)
        column2View = contentView?.findViewById(R.id.title_column2) as TextView?
        column3View = contentView?.findViewById(R.id.title_column3) as TextView?
        column4View = contentView?.findViewById(R.id.title_column4) as TextView?

        updateTitleColumn()

        // Only fund lists show the explanation text, which setDescription picks by the numeric
        // fund type.
        if (market == "FUND") {
            setDescription(fundExplainView)
            fundExplainView?.visibility = View.VISIBLE
        } else fundExplainView?.visibility = View.GONE

    }

    private fun updateTitleColumn() {
        // For these types the header hides column 4 and shows the placeholder instead. Every other
        // type shows column 4, labelled with its sort field: "hot_1h" gives sort key "value", so
        // the header shows the label for "value". This list must match shouldHideColumn4 in
        // onBindViewHolder.
        when (type) {
            //11-20为基金
            "us_china",
            "us_star",
            "0",
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
            "hgt",
            "sgt",
            "hgem",
            "ggth",
            "ggts",
            "mb",
            "cyb",
            "zxb",
            "kcb",
            "ipo_listed",
            "rise",
            "fall" -> {
                column4View?.visibility = View.GONE
                placeHolderView?.visibility = View.VISIBLE
            }
            else -> {
                column4View?.visibility = View.VISIBLE
                placeHolderView?.visibility = View.GONE
                column4View?.text = FinanceNameLabels.getFieldLabel(getSortKey(type))
            }
        }
    }


    override fun refresh() {
        // Marks the load as user-requested, then runs the same fetch path as the first load.
        refreshRequested = true
        fetchList()
    }

    private fun fetchList() {
        // For example, type "fall" gives sort key "percent" and order "asc", while "rise" gives
        // "percent" and "desc".
        val order = getSortOrder(type)
        requestTopList(getSortKey(type), order)
    }

    private fun requestTopList(sortField: String, order: String) {
        // getSortKey returns the type itself when it has no mapping, so only an empty type gives
        // an empty key and stops the request here.
        if (TextUtils.isEmpty(sortField)) return

        // Both callbacks of either request clear this flag again.
        loading = true

        // Users without realtime quotes on HK or "ggth"/"ggts" lists get 20 rows; everyone else
        // gets DEFAULT_PAGE_SIZE (50).
        pageSize = if (needSmallPage()) 20 else DEFAULT_PAGE_SIZE

        // Fund lists ignore sortField and order and always sort on "percent" in descending order.
        if (market == "FUND") {
            requestFundList()
        } else {
            requestQuotes(sortField, order)
        }

    }


    /**
     * 请求普通股票榜单
     */
    private fun requestQuotes(sortField: String, order: String) {
        // Only the first page is requested, with pageSize rows; there is no further paging.
        StockModuleManager.getInstance().basicApi.screenStockQuotesByOrder(apiType, apiMarket, null, sortField, order, 1, pageSize, object : ResponseListener<ArrayList<TopListQuote>> {
            override fun onErrorResponse(error: SNBFClientException) {
                // On error the previous rows stay, so the empty view appears only if nothing was
                // ever loaded.
                loading = false
                updateEmptyView()
            }

            override fun onResponse(result: ArrayList<TopListQuote>) {
                loading = false
                updateQuotes(result)
                updateEmptyView()
            }
        })
    }


    /**
     * 请求基金榜单
     */
    private fun requestFundList() {
        // The fund category is sent as an integer, so type must be a numeric string such as the
        // ones mapType accepts for "FUND".
        StockModuleManager.getInstance().basicApi.screenFundQuotes(1, type.toInt(), "percent", "desc", 1, pageSize, object : ResponseListener<ArrayList<TopListQuote>> {
            override fun onErrorResponse(error: SNBFClientException) {
                loading = false
                updateEmptyView()
            }

            override fun onResponse(result: ArrayList<TopListQuote>) {
                loading = false
                // On a successful fund response only, EmptyStateManager's cancel is called for
                // this market before the rows are updated.
                EmptyStateManager.getInstance().cancel(market)
                updateQuotes(result)
                updateEmptyView()
            }
        })
    }

    /**
     * Example: a user without realtime quotes on market "GGT" with type "ggth" gets apiType
     * "ggth", so this returns true and 20 rows are requested.
     */
    private fun needSmallPage() = !UserPrivilegeManager.getInstance().isRealtime
            && (market == "HK" || "ggth" == apiType || "ggts" == apiType)

    private fun updateQuotes(quotes: ArrayList<TopListQuote>) {
        // An empty result is ignored, so a refresh never clears rows that are already shown.
        if (!quotes.isEmpty()) {
            dataList.clear()
            dataList.addAll(quotes)
            adapter.notifyDataSetChanged()
            // A height of 0 means the list has not been laid out yet, so the content view is asked
            // to redraw.
            if (recyclerView?.height == 0) {
                contentView?.postInvalidate()
            }
        }
    }

    // 请求结束后更新空状态view
    private fun updateEmptyView() {
        // Depends only on dataList, not on how the request ended: a failed refresh after a
        // successful load keeps the empty view hidden.
        if (dataList.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    /**
     * Footer holders look up no child views, so all their view fields stay null and the binding
     * code uses safe calls.
     */
    class TopListViewHolder(itemView: View, isFooter: Boolean = false) : RecyclerView.ViewHolder(itemView) {
        // null if it is footer view
        var nameView: AutoAdjustSizeTextView? = null
            private set
        var codeView: TextView? = null
            private set
        var column2View: TextView? = null
            private set
        var column3View: TextView? = null
            private set
        var column4View: TextView? = null
            private set
        private var column4IconView: ImageView? = null
        var placeHolderView: View? = null
            private set

        init {
            if (!isFooter) {
                nameView = itemView.findViewById(R.id.stock_name) as AutoAdjustSizeTextView?
                codeView = itemView.findViewById(R.id.stock_code) as TextView?
                column2View = itemView.findViewById(R.id.column_two) as TextView?
                column3View = itemView.findViewById(R.id.column_three) as TextView?
                column4View = itemView.findViewById(R.id.column_four) as TextView?
                column4IconView = itemView.findViewById(R.id.column_four_icon) as ImageView?
                placeHolderView = itemView.findViewById(R.id.place_holder)
            }
        }
    }

    /**
     * Reads the outer dataList and type directly, so callers must call notifyDataSetChanged after
     * changing dataList.
     */
    private val adapter = object : RecyclerView.Adapter<TopListViewHolder>() {
        // Captured when the adapter is created and replaced in refreshColor; the color binders use
        // it to choose colors.
        private var config: PrivilegeConfig = PrivilegeConfig.getInstance()
        private val normalViewType = 0
        private val footerViewType = 1


        override fun onBindViewHolder(holder: TopListViewHolder, position: Int) {
            // Positions at or past the data size belong to the footer, which gets only the click
            // that switches the parent tab.
            if (position >= dataList.size) {
                holder.itemView.setOnClickListener { switchParentTab() }
                return
            }

            val one = dataList[position]
            // Column 4 shows the list's own sort field, the same one the header labels.
            val sortField = getSortKey(type)

            holder.nameView?.text = one.name
            holder.codeView?.text = one.symbol
            setStockTag(holder.codeView, one)

            // Column 2 always shows the "current" field and column 3 the "percent" field; each
            // gets its value and its color from the same quote.
            holder.column2View?.let {
                QuoteTextFormatter.bindTopListValue(it, one, "current")
                QuoteTextFormatter.bindTopListColor(it, config, one, "current")
            }

            holder.column3View?.let {
                QuoteTextFormatter.bindTopListValue(it, one, "percent")
                QuoteTextFormatter.bindTopListColor(it, config, one, "percent")
            }

            holder.column4View?.let {
                QuoteTextFormatter.bindTopListValue(it, one, sortField)
                QuoteTextFormatter.bindTopListColor(it, config, one, sortField)
            }

            // Repeats the header's type list so that each row hides column 4 exactly when the
            // header does and the columns stay aligned.
            val shouldHideColumn4 = when (type) {
                "us_china",
                "us_star",
                "0",
                "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
                "hgt",
                "sgt",
                "hgem",
                "ggth",
                "ggts",
                "mb",
                "cyb",
                "zxb",
                "kcb",
                "ipo_listed",
                "rise",
                "fall" -> true
                else -> false
            }

            if (shouldHideColumn4) {
                holder.column4View?.visibility = View.GONE
                holder.placeHolderView?.visibility = View.VISIBLE
            } else {
                holder.column4View?.visibility = View.VISIBLE
                holder.placeHolderView?.visibility = View.GONE
            }

            // The position captured at bind time is the index of this row in the list passed to
            // openStockDetail.
            holder.itemView.setOnClickListener { openStockDetail(position) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): TopListViewHolder {
            // The footer layout gets its click listener when it is created, and again each time it
            // is bound.
            return if (type == footerViewType) {
                // Inflate item view
                val inflater = LayoutInflater.from(parent.context)
                val itemView = inflater.inflate(R.layout.stock_top_list_item_footer, parent, false)
                itemView.setOnClickListener { switchParentTab() }
                TopListViewHolder(itemView, true)
            } else {
                val inflater = LayoutInflater.from(parent.context)
                val itemView = inflater.inflate(R.layout.one_top_list_item, parent, false)
                TopListViewHolder(itemView)
            }
        }

        override fun getItemCount(): Int {
            // With no data there is no footer either, so only the empty view shows; otherwise one
            // footer follows the rows. For example, 50 quotes give 51 items, and position 50 is
            // the footer.
            if (dataList.isEmpty()) return 0
            return dataList.size + 1
        }

        // The last position is always the footer, which matches the count of rows plus one.
        override fun getItemViewType(position: Int): Int = if (position == itemCount - 1) footerViewType else normalViewType

        fun refreshColor() {
            // The config is replaced and the rows are rebound, so visible rows pick up the new
            // colors.
            config = PrivilegeConfig.getInstance()
            notifyDataSetChanged()
        }

        private fun setStockTag(view: TextView?, quote: TopListQuote) {
            // Holders are recycled, so the tag is cleared when the quote is neither US nor HK;
            // otherwise a row would keep a stale drawable.
            if (StockUtils.isUsStock(quote.type)) {
                view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0)
            } else if (StockUtils.isHkStock(quote.type)) {
                view?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0)
            } else {
                view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

    /**
     * get the field to sort of the market
     */
    fun getSortKey(type: String): String {
        // Types with no mapping become the sort field themselves. For example, "hot_24h" gives
        // "value", while fund type "13" gives "13".
        return when (type) {
            "hot_1h", "hot_24h" -> "value"
            "pt_cy" -> "current_year_percent"
            "us_china", "us_star", "ah", "mb", "cyb", "hgt", "sgt", "zxb",
            "fall", "ggth", "ggts", "hgem", "rise", "ipo_listed", "kcb" -> "percent"
            else -> type
        }
    }

    /**
     * Keeps the order of dataList, so the tapped index points to the same stock in the detail
     * list.
     */
    private fun toStockList(list: ArrayList<TopListQuote>): ArrayList<Stock> {
        return ArrayList<Stock>().apply {
            list.indices.mapTo(this) { Stock(list[it].name, list[it].symbol) }
        }
    }

    private fun openStockDetail(index: Int) {
        // Returns without doing anything if the fragment is no longer attached to a context.
        val context = context ?: return
        // The exchange code is derived from both the market and the ggt source argument.
        val exchange = StockCodeMapper.getExchangeCode(market, source)
        StockDetailNavigator.openStockDetailList(context, toStockList(dataList), index, "extra_come_from_type", exchange, null)

        // The event records the tab, the market label, the tapped symbol and a fixed source of
        // "1"; the tab_name property is added only inside GgtPageFragment.
        val event = TrackEvent(2800, 122)
        event.addProperty("tab", TopListCache.getIndicatorName(type))
        if (parentFragment is GgtPageFragment) {
            event.addProperty("tab_name", "涨幅榜")
        }
        event.addProperty("type", TopListCache.getMarketLabel(market, source))
        event.addProperty("symbol", dataList[index].symbol)
        event.addProperty("source", "1")
        EventFacade.report(event)
    }


    /**
     * switch the parent tab to all top list fragment
     */
    private fun switchParentTab() {
        // Checks the parent first and then the grandparent; if neither is a
        // QuoteCenterItemFragment2, the tap does nothing.
        val parent = parentFragment
        if (parent is QuoteCenterItemFragment2) {
            parent.openAllTopList(false)
        } else {
            if (parent?.parentFragment is QuoteCenterItemFragment2) {
                (parent.parentFragment as QuoteCenterItemFragment2).openAllTopList(false)
            }
        }
    }

    fun scrollToTop() {
        // Has no effect before the view is created, because recyclerView is still null then.
        recyclerView?.scrollToPosition(0)
    }


    private fun setDescription(view: TextView?) {
        // Called only for FUND lists; a type that matches no branch leaves the text unchanged, and
        // the non-null assertion runs only when a branch matches.
        when (type) {
            "0" -> view!!.text = "简介:可以用股票账户买卖的基金"
            "11" -> view!!.text = "简介:将母基金分成固定收益基金A和杠杆基金B的基金"
            "12" -> view!!.text = "简介:与余额宝相同类型的低风险基金"
            "13" -> view!!.text = "简介:大部分资金投资股票的基金"
            "14" -> view!!.text = "简介:大部分资金投资债券的基金"
            "15" -> view!!.text = "简介:以股票和债券为投资对象，兼具收益，平衡风险的基金"
            "16" -> view!!.text = "简介:精选海外资产投资海外市场的基金"
            "17" -> view!!.text = "简介:以组成指数的股票为投资对象的基金"
            "18" -> view!!.text = "简介:密切跟踪指数，涨跌幅度与指数高度相关"
            "19" -> view!!.text = "简介:场内和场外均可以买卖的基金"
            "20" -> view!!.text = "简介:专门投资基金，从基金中选择投资对象的基金"
        }
    }

    companion object {
        /**
         * Page size used unless needSmallPage reduces it to 20.
         */
        private val DEFAULT_PAGE_SIZE = 50
        /**
         * newInstance writes and readArguments reads under these keys, so the two must agree.
         */
        private var typeKey = "KEY_TYPE"
        private var marketKey = "KEY_MARKET"
        private var sourceKey = "KEY_GGTSOURCE"

        fun getTypeKey(): String {
            return typeKey
        }

        fun getMarketKey(): String {
            return marketKey
        }

        fun getSourceKey(): String {
            return sourceKey
        }

        /**
         * Stores all three values as arguments so that readArguments can rebuild the state after
         * the fragment is recreated.
         */
        fun newInstance(market: String, type: String, source: String): StockTopListFragment {
            val fragment = StockTopListFragment()
            val args = Bundle()
            args.putString(getTypeKey(), type)
            args.putString(getMarketKey(), market)
            args.putString(getSourceKey(), source)
            fragment.arguments = args
            return fragment
        }

        fun mapMarket(market: String): String {
            // "GGT" is queried as the HK market, and "KCB" as CN; "FUND" and any unknown market
            // return an empty string.
            when (market) {
                "HK" -> return Market.HK.toString()
                "US" -> return Market.US.toString()
                "GGT" -> return Market.HK.toString()
                "CN", "KCB" -> return Market.CN.toString()
            }
            return ""
        }

        fun mapType(market: String, type: String): String {
            // Within each market, the listed types pass through unchanged and all others collapse
            // to a market-wide type. For example, CN with "kcb" gives "sh_sz", US with "rise"
            // gives "us", and FUND with a non-numeric type gives "".
            when (market) {
                "CN" -> {
                    when (type) {
                        "11", "12", "13", "14", "15",
                        "16", "17", "18", "19", "0", "20" -> return type
                        "hot_1h", "ah", "cyb", "hgt", "sgt", "zxb", "hot_24h","ipo_listed" -> return type
                    }
                    return "sh_sz"
                }
                "HK" -> {
                    when (type) {
                        "hot_1h", "ah", "mb", "ggth", "ggts", "hgem", "hot_24h", "ipo_listed" -> return type
                    }
                    return "hk"
                }
                "US" -> {
                    when (type) {
                        "hot_1h", "us_china", "us_star", "hot_24h","ipo_listed" -> return type
                    }
                    return "us"
                }
                "GGT" -> return type
                "KCB" -> return "kcb"
                "FUND" -> {
                    when (type) {
                        "0", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" -> return type
                    }
                    return ""
                }
            }
            return ""
        }

        fun getSortOrder(type: String): String {
            // Only the "fall" list sorts in ascending order; every other list, including "rise",
            // sorts in descending order.
            return if ("fall" == type) "asc" else "desc"
        }

    }
}
