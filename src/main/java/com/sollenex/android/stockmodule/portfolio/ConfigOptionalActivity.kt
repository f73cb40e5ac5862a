/*
 * Shows a paged, self-refreshing feed of ConfigOptionChildData items for the user's portfolio,
 * either stock changes or big events depending on the ConfigOptionEnum extra. Loading first checks
 * through loadPortfolioStocks that the named portfolio holds stocks; once it does, useConfigList
 * is set and later loadData calls go straight to loadConfigList, which pages by item timestamp.
 * Pull-to-refresh replaces the list, load-more appends older items, and a 3-second poll started in
 * onResume prepends newer items and patches quotes on visible rows. updateList keeps datas in step
 * with the adapter, so getRequestTimestamp and getPageOffset can derive the next request from it.
 */
package com.sollenex.android.stockmodule.portfolio

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.model.ConfigOptionChildData
import com.sollenex.android.stockmodule.model.Portfolio
import com.sollenex.android.stockmodule.portfolio.ConfigRefershEnum.DOWNREFERSH
import com.sollenex.android.stockmodule.portfolio.ConfigRefershEnum.REFERSH
import com.sollenex.android.stockmodule.portfolio.ConfigRefershEnum.UPREFERSH
import com.sollenex.android.stockmodule.portfolio.adapter.ConfigOptionalAdapter
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderDecoration
import com.sollenex.android.stockmodule.view.CustomLoadMoreView
import com.sollenex.gear.common.LoggingSubscriber
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.PortfolioStock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.content.ContentObservable

/**
 * Expects the extras written by start; it is its own click listener for the back and settings
 * icons in the custom action bar.
 */
class ConfigOptionalActivity : StockModuleBaseActivity(), View.OnClickListener {

    private lateinit var actionBack: ImageView
    private lateinit var actionTitle: TextView
    private lateinit var actionIcon: ImageView

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewHeader: View
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var adapter: ConfigOptionalAdapter
    /**
     * Assigned a CommonLinearLayoutManager in initRecyclerView.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Handle of the periodic poll; onRefreshRequested replaces it and stopPolling cancels it.
     */
    private var subscription: Subscription? = null


    private var portfolios: ArrayList<Portfolio>? = null
    /**
     * Starts false, so the first load goes through the portfolio check; it is set true once that
     * check finds stocks, and nothing here sets it back.
     */
    private var useConfigList: Boolean = false
    /**
     * Written from the portfolio stocks response; it is not read elsewhere in this class.
     */
    private var hasData: Boolean = false
    private var userId: Long = 0
    private var type: ConfigOptionEnum? = null
    /**
     * Tracks whether the screen sits between onResume and onPause, so broadcasts can choose
     * between reloading now and deferring.
     */
    private var resumed: Boolean = false
    private var pendingRefresh = false

    /**
     * Mirror of the adapter's data after each updateList, read for the first and last timestamps
     * when paging.
     */
    private var datas: ArrayList<ConfigOptionChildData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stock_activity_config_optional)

        type = intent.getSerializableExtra(EXTRA_TYPE) as ConfigOptionEnum?
        portfolios = intent.getParcelableArrayListExtra(ARGS_PORTFOLIOS)
        // A missing user id becomes -1; the same literal key is written in start.
        userId = intent.getLongExtra("arg_user_id", -1L)

        initActionBar()
        initRecyclerView()
        // Runs before any poll, and useConfigList is still false here, so this is the portfolio
        // check.
        loadData(REFERSH)

        addSubscription(ContentObservable.fromLocalBroadcast(this, IntentFilter("com.sollenex.android.action_ABNORMAL_INFO_IMPORTANT_EVENT_SETTING_UPSERT_SUCCESS"))
                .subscribe(object : LoggingSubscriber<Intent>() {
                    override fun onNext(intent: Intent) {
                        // Settings-change broadcasts reload the list while this screen is resumed,
                        // otherwise on the next onResume.
                        if (resumed) {
                            loadData(REFERSH)
                        } else {
                            pendingRefresh = true
                        }
                    }
                })
        )
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Clears the flag before loading, so a deferred broadcast triggers exactly one reload.
        if (pendingRefresh) {
            pendingRefresh = false
            loadData(REFERSH)
        }

        // Also restarts polling on each resume, since onPause stops it.
        onRefreshRequested()
    }

    private fun initActionBar() {
        supportActionBar?.hide()

        actionBack = findViewById<ImageView>(R.id.action_back)!!
        actionTitle = findViewById<TextView>(R.id.action_title)!!
        actionIcon = findViewById<ImageView>(R.id.action_icon)!!
        actionTitle.text = type?.des
        actionIcon.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_icon_tool_setting_linear, theme))

        actionBack.setOnClickListener(this)
        actionIcon.setOnClickListener(this)
    }

    private fun initRecyclerView() {
        adapter = ConfigOptionalAdapter(type)

        smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)!!
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!

        layoutManager = CommonLinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        // A blank header of at least 1px; setHeaderAndEmpty(true) keeps it shown alongside the
        // empty view.
        viewHeader = View(this)
        viewHeader.minimumHeight = 1
        adapter.setHeaderView(viewHeader)
        adapter.setHeaderAndEmpty(true)
        adapter.setLoadMoreView(CustomLoadMoreView())

        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(StickyHeaderDecoration(adapter))

        // Bottom paging comes from the adapter's load-more listener, not the refresh layout, so
        // the layout only handles pull-down.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(REFERSH)
                // The event's first code is 1206 for BIGEVENT and 1205 otherwise; the second
                // argument is 2 here, 3 for load-more and 0 for the settings icon.
                EventFacade.report(
                        if (type == ConfigOptionEnum.BIGEVENT) {
                            TrackEvent(1206, 2)
                        } else {
                            TrackEvent(1205, 2)
                        }
                )
            }
        })

        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadData(DOWNREFERSH)
                EventFacade.report(
                        if (type == ConfigOptionEnum.BIGEVENT) {
                            TrackEvent(1206, 3)
                        } else {
                            TrackEvent(1205, 3)
                        }
                )
            }
        })
    }


    private fun loadPortfolioStocks() {
        // Only the portfolio named "全部" is checked; without it this finishes refresh and
        // load-more, then returns.
        val targetPortfolio = portfolios?.firstOrNull { it.name == "全部" }
        // Ending both states keeps the pull-to-refresh and load-more spinners from running forever
        // when no request is sent.
        if (targetPortfolio == null) {
            smartRefreshLayout.finishRefresh()
            adapter.loadMoreComplete()
            return
        }

        StockClientManager.instance().basicApi.getPortfolioStocks(userId, targetPortfolio.id, 1, 1, 10000, object : ResponseListener<List<PortfolioStock>> {
            override fun onResponse(resultStocks: List<PortfolioStock>?) {
                // A null and an empty list both count as no stocks and show the empty-portfolio
                // view with its shortcuts.
                hasData = resultStocks != null && !resultStocks.isEmpty()
                if (!hasData) {
                    adapter.emptyView = createPortfolioEmptyView()

                    smartRefreshLayout.finishRefresh()
                    adapter.loadMoreComplete()
                } else {
                    // From here on loadData pages the config list directly; the empty view
                    // switches to the type-specific no-data text for when that list comes back
                    // empty.
                    useConfigList = true
                    adapter.emptyView = createNoDataView()

                    // Always a full reload here, whatever mode triggered the portfolio check,
                    // because the list has never been filled from this path.
                    loadConfigList(REFERSH)
                }

            }

            override fun onErrorResponse(exception: SNBFClientException) {
                adapter.emptyView = createNoDataView()

                smartRefreshLayout.finishRefresh()
                adapter.loadMoreComplete()
            }
        })
    }

    private fun loadConfigList(isRefersh: ConfigRefershEnum) {
        val param = getRequestTimestamp(isRefersh).toString()
        var offset = getPageOffset(isRefersh)
        // Any type other than BIGEVENT, including null, asks for the stock-change feed.
        val dynamicType = when (type) {
            ConfigOptionEnum.CHANGES -> DYNAMIC_TYPE_STOCK
            ConfigOptionEnum.BIGEVENT -> DYNAMIC_TYPE_EVENT
            else -> DYNAMIC_TYPE_STOCK
        }

        StockClientManager.instance().basicApi.getStareList(param, offset, dynamicType, object : ResponseListener<List<ConfigOptionChildData>> {
            override fun onResponse(response: List<ConfigOptionChildData>?) {
                // updateList runs first, so datas already reflects this page before the next poll
                // or load-more reads it.
                updateList(response, isRefersh)
                smartRefreshLayout.finishRefresh()

                // Only load-more changes the adapter's load-more state: an empty page ends paging,
                // anything else allows another request.
                if (isRefersh == DOWNREFERSH) {
                    if (response == null || response.isEmpty()) {
                        adapter.loadMoreEnd()
                    } else {
                        adapter.loadMoreComplete()
                    }
                }
            }

            // Errors mark load-more as failed in every mode, not just for DOWNREFERSH.
            override fun onErrorResponse(exception: SNBFClientException?) {
                smartRefreshLayout.finishRefresh()
                adapter.loadMoreFail()
            }

        })

    }

    /**
     * With PAGE_SIZE 50, a poll on a non-empty list sends "0" and every other case sends "-50",
     * alongside the timestamp from getRequestTimestamp.
     */
    private fun getPageOffset(isRefersh: ConfigRefershEnum): String {
        return if (datas != null && !datas.isEmpty() && isRefersh == UPREFERSH) {
            "0"
        } else {
            "-$PAGE_SIZE"
        }
    }

    private fun createPortfolioEmptyView(): View {
        val emptyView = LayoutInflater.from(this).inflate(R.layout.stock_portfolio_item_empty, null, false)

        val tvDes = emptyView.findViewById<TextView>(R.id.tv_des)!!
        val tvOne = emptyView.findViewById<TextView>(R.id.tv_one)!!
        val tvTwo = emptyView.findViewById<TextView>(R.id.tv_two)!!
        val llSearchRemind = emptyView.findViewById<LinearLayout>(R.id.ll_search_remind)!!
        val tvSearchRemind = emptyView.findViewById<TextView>(R.id.tv_search_remind)!!

        tvDes.text = getString(R.string.stock_stock_empty_des)
        tvTwo.text = getString(R.string.stock_stock_button1_txt)
        tvOne.visibility = View.GONE
        tvSearchRemind.text = getString(R.string.stock_stock_search_remind_txt)

        // The second button opens the hot-stock list and the search row opens the search route;
        // the first button is hidden.
        tvTwo.setOnClickListener {
            startActivity(Intent(this, QuoteCenterHotStockListActivity::class.java))
        }
        llSearchRemind.setOnClickListener {
            DefaultUrlOpener.open(this, "/u_search")
        }
        return emptyView
    }

    private fun createNoDataView(): View {
        val emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null, false)
        val noDataTextView = emptyView.findViewById<TextView>(R.id.empty_data_desc)!!
        noDataTextView.text = when (type) {
            ConfigOptionEnum.CHANGES -> "暂无自选异动"
            ConfigOptionEnum.BIGEVENT -> "暂无自选大事"
            else -> "暂无数据"
        }
        return emptyView
    }

    /**
     * UPREFERSH prepends newer items, DOWNREFERSH appends older ones and anything else replaces
     * the list; a null or empty page in the first two modes returns early, leaving datas as it
     * was.
     */
    fun updateList(items: List<ConfigOptionChildData>?, isRefersh: ConfigRefershEnum) {
        when (isRefersh) {
            UPREFERSH -> {
                if (items != null && !items.isEmpty()) {
                    adapter.addData(0, items)
                    adapter.notifyDataSetChanged()
                } else {
                    return
                }
            }
            DOWNREFERSH -> {
                if (items != null && !items.isEmpty()) {
                    adapter.addData(items)
                    adapter.notifyDataSetChanged()
                } else {
                    return
                }
            }
            else -> adapter.setNewData(items)
        }
        // datas then refers to the adapter's list itself, so its first and last entries are the
        // newest and oldest loaded items.
        datas = adapter.data as ArrayList<ConfigOptionChildData>
    }


    /**
     * Fetches quotes only for symbols currently on screen, then updates matching rows in place
     * rather than reloading the list.
     */
    private fun updateQuotes() {
        val symbols = getSymbolsOnScreen()
        if (TextUtils.isEmpty(symbols)) {
            return
        }
        StockClientManager.instance().basicApi.getStockQuotes(symbols, null, object : ResponseListener<List<StockQuote>> {
            override fun onResponse(quotes: List<StockQuote>?) {
                if (quotes != null && recyclerView != null && adapter != null) {
                    for (stockQuote in quotes!!) {
                        // Only A-share, HK, US and fund quotes are applied; other types are
                        // ignored.
                        if (StockUtils.isAStockType(stockQuote.type)
                                || StockUtils.isHkStockType(stockQuote.type)
                                || StockUtils.isUsStockType(stockQuote.type)
                                || StockUtils.isFundType(stockQuote.type)) {

                            var i = 0
                            val n = recyclerView.childCount
                            while (i <= n) {
                                val holder = recyclerView.getChildAt(i)
                                // Rows carry their symbol as a String tag; the header and untagged
                                // views are skipped.
                                if (holder != null && holder !== viewHeader && holder.tag != null) {
                                    val symbol = holder.tag as String
                                    if (!TextUtils.isEmpty(symbol) && symbol == stockQuote.symbol) {
                                        adapter.updateQuote(holder, stockQuote)
                                    }
                                }
                                i++
                            }
                        }

                    }
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                exception.printStackTrace()
            }
        })
    }

    /**
     * Collects distinct non-empty symbols from visible tagged rows and joins them with commas,
     * e.g. rows tagged A, B, A give "A,B"; an empty result makes updateQuotes send nothing.
     */
    private fun getSymbolsOnScreen(): String {
        if (adapter != null && recyclerView != null) {
            val list = ArrayList<String>()
            var i = 0
            val n = recyclerView.childCount
            while (i <= n) {
                val holder = recyclerView.getChildAt(i)
                if (holder != null && holder !== viewHeader && holder.tag != null) {
                    val symbol = holder.tag as String
                    if (!TextUtils.isEmpty(symbol) && !list.contains(symbol)) {
                        list.add(symbol)
                    }
                }
                i++
            }
            return TextFormatter.join(list, ",")
        }
        return ""
    }

    override fun onPause() {
        super.onPause()
        resumed = false

        // Polling runs only while the screen is in the foreground.
        stopPolling()
    }

    override fun onDestroy() {
        super.onDestroy()

        stopPolling()
    }

    /**
     * Cancels any existing poll first so repeated resumes never stack schedules; the task waits 3
     * seconds, then repeats every 3 seconds on the io worker.
     */
    fun onRefreshRequested() {
        stopPolling()

        this.subscription = ThreadPools.ioWorker.schedulePeriodically({
            // Outside trading hours in all three markets each tick does nothing, though the
            // schedule keeps running.
            if (StockUtils.isAStockTradingTime() || StockUtils.isHkTradingTime() || StockUtils.isUsTradingTime()) {
                // Loading and quote updates touch views, so they are posted back to the UI thread.
                runOnUiThread {
                    loadData(UPREFERSH)
                    updateQuotes()
                }
            }
        }, 3L, 3L, TimeUnit.SECONDS)
    }

    /**
     * Single entry point for every refresh mode; which path runs depends only on useConfigList.
     */
    private fun loadData(isRefersh: ConfigRefershEnum) {
        if (useConfigList) {
            loadConfigList(isRefersh)
        } else {
            loadPortfolioStocks()
        }
    }

    fun stopPolling() {
        subscription?.unsubscribe()
    }

    /**
     * Builds the timestamp cursor from datas, e.g. with newest 1000 and oldest 500, UPREFERSH
     * sends 1001, DOWNREFERSH sends 499, and an empty list or REFERSH sends the current time.
     */
    fun getRequestTimestamp(isRefersh: ConfigRefershEnum): Long {
        if (datas != null && !datas.isEmpty() && isRefersh == UPREFERSH) {
            return datas[0].getTimestamp() + 1
        } else if (datas != null && !datas.isEmpty() && isRefersh == DOWNREFERSH) {
            return datas[datas.size - 1].getTimestamp() - 1
        } else {
            return System.currentTimeMillis()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.action_back -> finish()
            R.id.action_icon -> {
                // The settings icon opens the settings screen for the current type; a null type
                // does nothing.
                when (type) {
                    ConfigOptionEnum.CHANGES -> {
                        startActivity(Intent(this, AbnormalInfoSettingActivity::class.java))
                        EventFacade.report(TrackEvent(1205, 0))
                    }
                    ConfigOptionEnum.BIGEVENT -> {
                        startActivity(Intent(this, ImportantEventSettingActivity::class.java))
                        EventFacade.report(TrackEvent(1206, 0))
                    }
                    else -> {}
                }
            }
        }
    }

    companion object {
        private const val DYNAMIC_TYPE_STOCK = "dynamic"
        private const val DYNAMIC_TYPE_EVENT = "event"
        private const val ARGS_PORTFOLIOS = "portfolios"
        private const val EXTRA_TYPE = "extra_type"
        private const val PAGE_SIZE = 50

        /**
         * Writes the three extras that onCreate reads; the keys must stay the same on both sides.
         */
        fun start(context: Context, portfolios: ArrayList<Portfolio>, userId: Long, type: ConfigOptionEnum) {
            val intent = Intent(context, ConfigOptionalActivity::class.java)
            intent.putParcelableArrayListExtra(ARGS_PORTFOLIOS, portfolios)
            intent.putExtra("arg_user_id", userId)
            intent.putExtra(EXTRA_TYPE, type)
            context.startActivity(intent)
        }
    }
}
