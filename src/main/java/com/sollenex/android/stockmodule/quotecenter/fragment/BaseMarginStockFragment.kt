/*
 * Shows a paged list of margin-trading stocks with three sortable column headers, and leaves the
 * network request to subclasses through loadData. During view creation, initViews reads the
 * arguments and configures the adapter and the refresh layout. It then sets the starting sort
 * arrow and requests the first page. Header clicks go through applySort, which stores the sort
 * column and direction in each header's tag and restarts at page 1. Subclasses report back through
 * onDataLoaded or onLoadError, which end the refresh animations, replace or append rows and switch
 * the empty view.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.MarginListData
import com.sollenex.android.stockmodule.view.DrawableTextView
import com.sollenex.android.stockmodule.view.MarginListAdapter
import com.sollenex.gear.util.DateUtil

abstract class BaseMarginStockFragment : DeferredFragment() {
    private var rootView: View? = null
    private var stockContainer: RelativeLayout? = null
    protected var sellTextView: DrawableTextView? = null
        private set
    protected var turnoverTextView: DrawableTextView? = null
        private set
    private var gainsTextView: DrawableTextView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var adapter: MarginListAdapter? = null
    private var currentSortView: DrawableTextView? = null
    private var dateListener: OnDateChangeListener? = null
    /**
     * 0-融资买入  1-融资净买入  2-两融余额 3-余额增幅
     */
    protected var type = 0
        private set //默认是融资买入
    /**
     * 最多展示数目，如果是0，则使用普通用法
     */
    private var maxShowCount = 0

    /**
     * Besides its name, 10 is the base of the header tag encoding: a tag is -1 - tab * 10 for
     * descending or tab * 10 + 1 for ascending, and 0 means unsorted.
     */
    protected val pageSize = 10
    protected var pageNum = 1

    /**
     * Defaults to 60 and is replaced by maxShowCount when that argument is nonzero; the subclass
     * sends it as the request's size.
     */
    protected var showLimit = 60
        private set
    /**
     * 默认是降序
     */
    private val orderValues = arrayOf("asc", "desc")

    /**
     * Each field's array index is the tab number used by the click handlers, so tab 5 sorts by
     * margin_trading_amt_balance.
     */
    private val sortFields = arrayOf("margin_trading_buy_amt", "margin_trading_buy_amt_ratio", "percent",
            "margin_trading_net_buy_amt", "margin_trading_net_buy_amt_ratio", "margin_trading_amt_balance",
            "margin_trading_amt_balance_ratio", "balance_percent")

    /**
     * Indexed by type to give the field for the first load, so type 1 starts on sortFields[3],
     * margin_trading_net_buy_amt.
     */
    private val selectedSortFields = arrayOf(sortFields[0], sortFields[3], sortFields[5], sortFields[7])

    /**
     * Recorded by the subclass's loadData, so pull-to-refresh and load-more repeat the last chosen
     * sort.
     */
    protected var orderBy = ""
    protected var order = ""

    protected var category: String = ""
        private set
    protected var indCode: String = ""
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val contentView = themedInflater.inflate(R.layout.fragment_margin_trading_stock_item, container, false)
        this.rootView = contentView
        initViews(contentView!!)
        bindClickListeners()
        return contentView
    }

    private fun initViews(rootView: View) {
        stockContainer = rootView.findViewById<View>(R.id.rl_stock) as RelativeLayout?
        sellTextView = rootView.findViewById<View>(R.id.tv_stock_sell) as DrawableTextView?
        turnoverTextView = rootView.findViewById<View>(R.id.tv_stock_turnover) as DrawableTextView?
        gainsTextView = rootView.findViewById<View>(R.id.tv_stock_gains) as DrawableTextView?
        refreshLayout = rootView.findViewById<View>(R.id.smart_refresh_layout) as SmartRefreshLayout?
        recyclerView = rootView.findViewById<View>(R.id.listview) as RecyclerView?
        emptyView = rootView.findViewById(R.id.empty_view_for_margin_trade)
        // Stays hidden until updateEmptyState runs after the first response or error.
        emptyView?.visibility = View.GONE
        adapter = MarginListAdapter(getActivity(), null)

        // category, indCode and band are forwarded to the adapter only when their key is present,
        // so the adapter keeps its own values otherwise.
        arguments?.run {
            maxShowCount = getInt("max_show_count", 0)
            type = getInt("type", 0)
            if (containsKey("category")){
                category = getString("category") ?: ""
                adapter?.run {
                    this.category = this@BaseMarginStockFragment.category
                }

            }
            if (containsKey("indCode")){
                indCode = getString("indCode") ?: ""
                adapter?.run {
                    this.indCode = this@BaseMarginStockFragment.indCode
                }
            }

            if (containsKey("band")){
                val band = getBoolean("band", false)
                adapter?.run {
                    this.band = band
                }
            }
        }
        recyclerView?.setAdapter(adapter)
        refreshLayout?.run {
            // A nonzero limit turns the list into a fixed block with no pull actions and no nested
            // scrolling, and that limit becomes the request size.
            if (maxShowCount != 0) {
                this.setEnableRefresh(false)
                this.setEnableLoadMore(false)
                recyclerView?.setHasFixedSize(true)
                recyclerView?.setNestedScrollingEnabled(false)
                showLimit = maxShowCount
            }
        }
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh goes back to page 1 and keeps the current sort.
                pageNum = 1
                loadData(type, orderBy, order)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // If this page fails, onLoadError steps pageNum back, so the next load-more asks
                // for the same page again.
                pageNum++
                loadData(type, orderBy, order)
            }
        })
        pageNum = 1
        initSortState()
        // The first load sorts descending by the type's default field, which matches the tag set
        // just above: for type 3, the turnover header gets -71 and the field is balance_percent.
        loadData(type, selectedSortFields[type], orderValues[1])
    }

    /**
     * Restarts at page 1 with the stored sort, and the work is queued through runWhenReady.
     */
    fun reloadData() {
        runWhenReady {
            pageNum = 1
            loadData(type, orderBy, order)
        }
    }

    private fun bindClickListeners() {
        sellTextView?.setOnClickListener { v ->
            val tabIndex: Int
            // Maps the header's current title to a tab in sortFields; updateTitles decides which
            // title is shown.
            when (sellTextView?.getText()) {
                "融资买入" -> tabIndex = 0
                "融资净买入" -> tabIndex = 3
                "两融余额" -> tabIndex = 5
                "余额增幅" -> tabIndex = 4
                else -> tabIndex = 0
            }
            // The tab is multiplied by pageSize before applySort, which encodes it into the tag.
            applySort(v as DrawableTextView, tabIndex * pageSize)
        }
        turnoverTextView?.setOnClickListener { v ->
            var tabIndex: Int
            // In net-buy mode the second header sorts by tab 4 (net-buy ratio), whatever its title
            // says.
            if (sellTextView?.getText() == "融资净买入") {
                tabIndex = 4
            } else {
                when (turnoverTextView?.getText()) {
                    "占成交额" -> tabIndex = 1
                    "占流通市值" -> tabIndex = 6
                    "余额增幅" -> tabIndex = 7
                    else -> tabIndex = 0
                }
            }
            applySort(v as DrawableTextView, tabIndex * pageSize)
        }
        // The gains header always sorts by tab 2, the "percent" field.
        gainsTextView?.setOnClickListener { v -> applySort(v as DrawableTextView, 2 * pageSize) }
    }

    /**
     * Gives the header that matches the default sort a descending tag, and draws its arrow, before
     * the first load.
     */
    private fun initSortState() {
        when (type) {
            0 -> {
                sellTextView?.tag = -1 - pageSize * 0
                updateSortArrow(sellTextView)
            }
            1 -> {
                sellTextView?.tag = -1 - pageSize * 3
                updateSortArrow(sellTextView)
            }
            2 -> {
                sellTextView?.tag = -1 - pageSize * 5
                updateSortArrow(sellTextView)
            }
            3 -> {
                turnoverTextView?.tag = -1 - pageSize * 7
                updateSortArrow(turnoverTextView)
            }
        }
        updateTitles(type)
    }

    /**
     * Receives tab * pageSize and flips the clicked header's sort direction. For tab 3 (value 30),
     * the first click stores -31, which means descending. The next click stores 31 (ascending),
     * and a third click returns to -31.
     */
    private fun applySort(textView: DrawableTextView, tabIndex: Int) {
        // Resets the previously sorted header to 0 before the new one is drawn, so only one arrow
        // shows a direction.
        if (currentSortView != null && currentSortView !== textView) {
            currentSortView!!.tag = 0
            updateSortArrow(currentSortView)
        }
        if (textView.tag == null) textView.tag = 0
        var clickType = textView.tag as Int
        if (clickType == 0 || clickType % pageSize == 1) {
            clickType = -1 - tabIndex //如果是没排序或者是升序模式，刷新到降序，如果是降序，刷新到升序
        } else {
            clickType = tabIndex + 1 //如果是降序，则置为升序状态
        }
        textView.tag = clickType
        updateSortArrow(textView)
        clickType = textView.tag as Int
        // Kotlin division truncates toward zero, so -31 / 10 is -3 and the index is 3. The
        // remainder keeps its sign, so -31 % 10 is -1 and the order is "desc".
        val sortField = sortFields[Math.abs(clickType / pageSize)]
        val orderValue = orderValues[if (clickType % pageSize == -1) 1 else 0]
        pageNum = 1

        // type is passed unchanged, so sorting changes only the field and the order, never the
        // list type.
        loadData(type, sortField, orderValue)
    }

    /*
     * 为sort的textView更新升降序的arrow
     * tag % pageSize: 1 升序, -1 降序, 其他 未排序
     */
    private fun updateSortArrow(textView: DrawableTextView?) {
        if (textView == null) return

        // The tag must already hold an Int here; applySort and initSortState set it before
        // calling.
        val clickType = textView.tag as Int
        val drawable: Drawable
        val sortState = clickType % pageSize
        if (sortState == -1) {
            drawable = resources.getDrawable(R.drawable.arrow_down_sort_new)
        } else if (sortState == 1) {
            drawable = resources.getDrawable(R.drawable.arrow_up_sort_new)
        } else {
            drawable = resources.getDrawable(R.drawable.arrow_no_sort_new)
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
        textView.setCompoundDrawables(null, null, drawable, null)
        // currentSortView ends up as the last header drawn, which is why applySort draws the
        // clicked header after resetting the old one.
        currentSortView = textView
    }


    abstract fun loadData(index: Int, orderBy: String, order: String)

    /**
     * Called by subclasses with the type they were given. It ends both refresh and load-more
     * animations and passes the trade date to the listener as yyyy-MM-dd. It replaces the rows on
     * page 1 and appends them on later pages.
     */
    fun onDataLoaded(index: Int, response: MarginListData) {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
        updateTitles(index)
        if (dateListener != null) {
            dateListener!!.onDateChanged(DateUtil.formatTime(response.tdDate, "yyyy-MM-dd"))
        }
        if (pageNum == 1) {
            adapter?.setData(index, response.items)
        } else {
            adapter?.appendData(index, response.items)
        }
        updateEmptyState()
    }

    /**
     * Types 2 and 3 share the same first title, and only the second title differs. Any other index
     * leaves the titles unchanged.
     */
    private fun updateTitles(index: Int) {
        when (index) {
            0 -> {
                sellTextView?.setText("融资买入")
                turnoverTextView?.setText("占成交额")
            }
            1 -> {
                sellTextView?.setText("融资净买入")
                turnoverTextView?.setText("占成交额")
            }
            2 -> {
                sellTextView?.setText("两融余额")
                turnoverTextView?.setText("占流通市值")
            }
            3 -> {
                sellTextView?.setText("两融余额")
                turnoverTextView?.setText("余额增幅")
            }
        }
    }

    /**
     * Undoing the load-more increment keeps pageNum at the last page that loaded, and page 1 is
     * never decremented.
     */
    fun onLoadError() {
        if (pageNum > 1) pageNum--
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
        updateEmptyState()
    }

    /**
     * With no rows, the container is centered vertically (only when it sits in a FrameLayout) and
     * the empty view is shown. With rows, the gravity is cleared and the empty view is hidden.
     */
    private fun updateEmptyState() {
        if (emptyView != null) {
            if (adapter == null || adapter!!.dataList == null || adapter!!.dataList!!.size == 0) {
                if (stockContainer != null && stockContainer!!.getLayoutParams() is FrameLayout.LayoutParams) {
                    val frameLayout = stockContainer!!.getLayoutParams() as FrameLayout.LayoutParams
                    frameLayout.gravity = Gravity.CENTER_VERTICAL
                    stockContainer!!.layoutParams = frameLayout
                }
                emptyView!!.visibility = View.VISIBLE
            } else {
                if (stockContainer != null && stockContainer!!.getLayoutParams() is FrameLayout.LayoutParams) {
                    val frameLayout = stockContainer!!.getLayoutParams() as FrameLayout.LayoutParams
                    frameLayout.gravity = Gravity.NO_GRAVITY
                    stockContainer!!.layoutParams = frameLayout
                }
                emptyView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the single date listener and replaces any earlier one.
     */
    fun addDisposable(linistener: OnDateChangeListener) {
        dateListener = linistener
    }

    interface OnDateChangeListener {
        fun onDateChanged(date: String)
    }
}
