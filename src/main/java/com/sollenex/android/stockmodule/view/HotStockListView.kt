/*
 * Shows a hot-stock ranking in a pull-to-refresh RecyclerView and fetches up to 100 quotes for the
 * current type and market, sorted in descending order by a field chosen from the type.
 * Construction resolves the sort field, builds the views and adapter through the base inflater,
 * and then runs the first request in setup(). The two quote lists are shared with the adapter, and
 * each type maps to one of them, so switching between the paired sub-tabs shows the cached rows
 * for the new type at once while an auto-refresh loads fresh ones. After each successful quote
 * response, a second request fetches hot event tags, which the adapter then shows.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.HotEventSymbolTag
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.adapter.HotStockListAdapter

/**
 * 排行榜表格
 */
class HotStockListView(context: Context, private var type: String, private val source: String) : QuoteCenterModuleBaseView(context, false) {

    companion object

    /**
     * Null sends no market filter with the request; setMarketFilter sets it, but a fetch uses the
     * new value only when it next runs.
     */
    private var market: String? = null

    private var smartRefreshLayout: SmartRefreshLayout? = null
    private var refreshHeader: SnowballRefreshHeader? = null
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    private var sublistSwitch: ViewGroup? = null
    private var sublist1Text: TextView? = null
    private var sublist2Text: TextView? = null

    private var adapter: HotStockListAdapter? = null

    /**
     * Sort key sent to the server and passed to the adapter; it is set once from the initial type,
     * and each sub-tab pair shares one key (hot_1h/hot_24h use value, hot_follow/hot_follow_V use
     * followers), so switching within a pair keeps it valid.
     */
    private var sortField: String = "value"

    /**
     * The adapter can hold this same list object, and updateQuotes clears and refills it in place
     * rather than replacing it.
     */
    private val quotes = ArrayList<TopListQuote>() // type = hot_1h or hot_delta or hot_tweet or hot_follow

    private val quotes2 = ArrayList<TopListQuote>() // type = hot_24h or hot_follow_V

    /**
     * Per-symbol check flags; a symbol that was never set reads as unchecked.
     */
    private val checkedSymbols = HashMap<String, Boolean>()

    /**
     * resolveSortField must run before initInflater, because createView hands sortField to the
     * adapter; setup then starts the first fetch once the views exist.
     */
    init {
        resolveSortField()
        initInflater(context)
        setup()
    }

    fun setSymbolChecked(symbol: String, checked: Boolean) {
        checkedSymbols[symbol] = checked
    }

    fun isSymbolChecked(symbol: String): Boolean = checkedSymbols[symbol] ?: false

    override fun createView(themeInflater: LayoutInflater, context: Context) {
        rootView =
            themeInflater.inflate(R.layout.quote_center_hot_stock_list, null)

        // The list is still empty here, so the adapter starts with no rows and the empty view
        // stays hidden until the first response settles it.
        val datas = getQuotesForType(type)
        adapter = HotStockListAdapter(this, datas, sortField, context, source, type)

        smartRefreshLayout = rootView?.findViewById(R.id.smart_refresh_layout)
        refreshHeader = rootView?.findViewById(R.id.snowballheader)
        recyclerView = rootView?.findViewById(R.id.recycler_view)
        sublistSwitch = rootView?.findViewById(R.id.sublist_switch)
        sublist1Text = rootView?.findViewById(R.id.sublist_1)
        sublist2Text = rootView?.findViewById(R.id.sublist_2)

        emptyView = rootView?.findViewById(R.id.empty_view_for_list)
        emptyView?.visibility = View.GONE

        recyclerView?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        smartRefreshLayout?.run {
            // Only one page of 100 rows is ever requested, so loading more is turned off.
            setEnableLoadMore(false)
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Jumps back to the top so the refreshed ranking is shown from its first row.
                    recyclerView?.scrollToPosition(0)
                    refresh()
                }
            })
        }

        recyclerView?.addOnScrollListener(ScrollListener())
        setHeaderTitle(type)
        updateSubListTabs()
    }

    /**
     * An unknown type yields null and leaves the header text as it was.
     */
    private fun setHeaderTitle(type: String) {
        val titleText = when (type) {
            "hot_1h" -> "近1小时个股热度排行，每两分钟更新"
            "hot_delta" -> "个股热度上升排行，每分钟更新"
            "hot_tweet" -> "24小时个股评论数排行，每日更新"
            "hot_follow" -> "示例用户关注最多的股票排行，每日更新"
            "hot_24h" -> "近24小时个股热度排行，每小时更新"
            "hot_follow_V" -> "示例大V关注最多的股票排行，每日更新"
            else -> null
        }
        titleText?.run {
            updateHeaderText(this)
        }
    }

    /**
     * Sets the same description for every pull state, so the header always shows what the list
     * ranks rather than a pull prompt.
     */
    private fun updateHeaderText(text: String) {
        refreshHeader?.run {
            setStateText(RefreshState.PullDownToRefresh, text)
            setStateText(RefreshState.Refreshing, text)
            setStateText(RefreshState.RefreshReleased, text)
            setStateText(RefreshState.ReleaseToRefresh, text)
            setStateText(RefreshState.Loading, text)
            setStateText(RefreshState.ReleaseToTwoLevel, text)
            setRefreshSuccessContent(text)
        }
    }

    /**
     * Any type not listed keeps the default sort field "value".
     */
    private fun resolveSortField() {
        when (type) {
            "hot_1h", "hot_24h" -> sortField =
                "value"
            "hot_delta" -> sortField = "rank_change"
            "hot_tweet" -> sortField = "tweet"
            "hot_follow", "hot_follow_V" -> sortField =
                "followers"
        }
    }

    private fun updateSubListTabs() {
        when (type) {
            "hot_1h", "hot_24h" -> {
                sublistSwitch?.visibility = View.VISIBLE
                sublist1Text?.text = "1小时"
                sublist2Text?.text = "24小时"
                highlightSubList(sublist1Text)
                sublist1Text?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        // Ignores clicks while the layout is in any state other than idle;
                        // otherwise a response arriving after a switch would be stored in the list
                        // of the new type, because updateQuotes reads the type at response time.
                        if (isHeaderRefreshing()) return
                        highlightSubList(it)
                        onTypeChanged("hot_1h")
                    }
                })
                sublist2Text?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        if (isHeaderRefreshing()) return
                        highlightSubList(it)
                        onTypeChanged("hot_24h")
                    }
                })
            }
            "hot_follow", "hot_follow_V" -> {
                sublistSwitch?.visibility = View.VISIBLE
                sublist1Text?.text = "全网关注"
                sublist2Text?.text = "大V关注"
                highlightSubList(sublist1Text)
                sublist1Text?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        if (isHeaderRefreshing()) return
                        highlightSubList(it)
                        onTypeChanged("hot_follow")
                    }
                })
                sublist2Text?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        if (isHeaderRefreshing()) return
                        highlightSubList(it)
                        onTypeChanged("hot_follow_V")
                    }
                })
            }
            "hot_delta", "hot_tweet" -> {
                sublistSwitch?.visibility = View.GONE
            }
        }
    }

    /**
     * changeType updates this.type and starts an auto-refresh before the adapter is pointed at the
     * new type's list. For example, going from hot_1h to hot_24h first shows quotes2, which is
     * empty on the first switch, until the fetch fills it. The tracking event then reports which
     * tab label was chosen.
     */
    private fun onTypeChanged(newType: String) {
        setHeaderTitle(newType)
        changeType(newType)
        adapter?.type = newType
        adapter?.beanList = getQuotesForType(newType)
        val event = TrackEvent(1620, 5)
        when (newType) {
            "hot_1h" -> event.addProperty("type", "1小时")
            "hot_24h" -> event.addProperty("type", "24小时")
            "hot_follow" -> event.addProperty("type", "全网关注")
            "hot_follow_V" -> event.addProperty("type", "大v关注")
        }
        EventFacade.report(event)
    }

    private fun isHeaderRefreshing(): Boolean {
        // Counts refreshing, loading and finishing states alike as busy, because only None is
        // treated as idle.
        return smartRefreshLayout?.state != RefreshState.None
    }

    /**
     * The selected tab gets the level-1 theme text color and the other gets level-4; a view that
     * is neither tab changes nothing.
     */
    private fun highlightSubList(socs: View?) {
        if (socs == sublist1Text) {
            sublist1Text?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, rootView.context))
            sublist2Text?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level4_color, rootView.context))
        } else if (socs == sublist2Text) {
            sublist1Text?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level4_color, rootView.context))
            sublist2Text?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, rootView.context))
        }
    }

    private fun changeType(type: String) {
        // Clicking the tab that is already active neither reloads nor triggers a refresh.
        if (type != this.type) {
            this.type = type
            smartRefreshLayout?.autoRefresh()
        }
    }

    /**
     * A page shown with no rows loaded yet starts a refresh.
     */
    fun onSelected() {
        if (quotes.isEmpty()) {
            startAutoRefresh()
        }
    }

    fun startAutoRefresh() {
        smartRefreshLayout?.autoRefresh()
    }

    fun setMarketFilter(title: String?) {
        // Maps the displayed market title to the request code; any other title clears the filter.
        market = when (title) {
            "A股" -> "CN"
            "美股" -> "US"
            "港股" -> "HK"
            else -> null
        }
    }

    override fun setup() {
        // Requests page 1 with 100 rows in descending order. A success stores the rows, asks for
        // event tags, and then ends the refresh. An error only ends the refresh, so previously
        // loaded rows remain.
        StockClientManager.instance().api.screenStockQuotesByOrder(
            type,
            market,
            null,
            sortField,
            "desc",
            1,
            100,
            object : ResponseListener<ArrayList<TopListQuote>> {
                override fun onResponse(response: ArrayList<TopListQuote>) {
                    updateQuotes(response)
                    // 异步加载热点事件标签
                    loadHotEventTags(response)
                    updateEmptyState()
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    updateEmptyState()
                }
            }
        )
    }

    private fun loadHotEventTags(quotes: ArrayList<TopListQuote>) {
        // No symbols means no tag request.
        if (quotes.isEmpty()) return
        val symbols = StringBuilder()
        // Joins the symbols with commas, so the symbols A and B become "A,B".
        quotes.forEachIndexed { index, quote ->
            if (index != 0) {
                symbols.append(",")
            }
            symbols.append(quote.symbol)
        }

        StockClientManager.instance().api.getHotEventSymbolTags(
            symbols.toString(),
            object : ResponseListener<List<HotEventSymbolTag>?> {
                override fun onResponse(tag: List<HotEventSymbolTag>?) {
                    // A null or empty tag reply keeps the tags already shown; if symbols repeat,
                    // toMap keeps the last tag for each one.
                    if (!tag.isNullOrEmpty()) {
                        val tags = tag.map { it.symbol to it.tag }.toMap()
                        // adapter 更新显示热点事件标签
                        adapter?.hotEventDatas = tags
                    }
                }

                // A failed tag request leaves the current tags untouched.
                override fun onErrorResponse(exception: SNBFClientException?) {
                    // do nothing
                }
            }
        )
    }

    /**
     * hot_24h and hot_follow_V use quotes2; every other type, unknown ones included, uses quotes.
     */
    private fun getQuotesForType(type: String): ArrayList<TopListQuote> {
        return when (type) {
            "hot_24h", "hot_follow_V" -> quotes2
            else -> quotes
        }
    }

    private fun updateEmptyState() {
        smartRefreshLayout?.finishRefresh()
        // Empty is judged from the current type's list, so cached rows hide the empty view even if
        // the latest request failed or returned nothing.
        emptyView?.visibility = if (getQuotesForType(type).isEmpty()) View.VISIBLE else View.GONE
    }

    private fun updateQuotes(newQuotes: ArrayList<TopListQuote>) {
        // An empty response is dropped, so the previous rows of this type stay visible.
        if (newQuotes.isEmpty()) return
        val list = getQuotesForType(type)
        // Records the state before refilling so that only the first fill scrolls to the top; later
        // refreshes keep the user's scroll position.
        val previouslyEmpty = list.isEmpty()
        list.clear()
        list.addAll(newQuotes)

        // Assigns the list even when the adapter already holds the same object, so the adapter
        // receives the refreshed contents.
        adapter?.beanList = list
        if (previouslyEmpty) {
            recyclerView?.scrollToPosition(0)
        }
    }

    /**
     * When scrolling stops, reports the position of the last visible row. Any exception is
     * swallowed, so a failed cast of the layout manager or a failed report never breaks scrolling.
     */
    class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                try {
                    // 上报最后一个可见位置
                    val event = TrackEvent(1620, 4)
                    event.addProperty(
                        "pos",
                        "" + (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    )
                    EventFacade.report(event)
                } catch (e: Exception) {
                }
            }
        }
    }
}
