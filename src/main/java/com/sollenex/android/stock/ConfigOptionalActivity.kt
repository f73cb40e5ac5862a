/*
 * Shows a refreshable, paged list of "event" or "dynamic" alert items, chosen by the
 * ConfigOptionEnum passed to start, and keeps quotes current on the rows that are visible.
 * onCreate reads the extras, builds the views and calls refreshData. The first refresh checks
 * whether the portfolio group named "全部" holds any stocks; once it does, useConfigList switches
 * later refreshes straight to loadConfigList. Paging timestamps come from datas, which applyData
 * resyncs from the adapter after every response. While the screen is resumed, a 3-second poll
 * reloads newer items and visible quotes during market hours, and a local settings broadcast
 * triggers a reload now or on the next onResume.
 */
package com.sollenex.android.stock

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

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sollenex.android.R
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.base.ActionSubscriber
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.AsyncExecutor
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.common.search.USearchActivity
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.adapter.ConfigOptionalAdapter
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.ConfigOptionChildData
import com.sollenex.android.stockmodule.model.Portfolio
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity
import com.sollenex.android.stockmodule.quotecenter.widget.industry.decoration.IndustryAdapterCallback
import com.sollenex.android.stockmodule.quotecenter.widget.industry.decoration.IndustryItemDecoration
import com.sollenex.android.stockmodule.util.StringUtil
import com.sollenex.market.MarketUtil
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.PortfolioStock
import com.sollenex.temp.stock.StockQuote

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import rx.Subscription
import rx.android.content.ContentObservable

/**
 * 大事提醒、异动提醒
 */
class ConfigOptionalActivity : AppBaseActivity(), View.OnClickListener {

    private lateinit var actionBack: ImageView

    private lateinit var actionTitle: TextView

    private lateinit var actionIcon: ImageView

    private lateinit var recyclerView: RecyclerView

    private lateinit var viewHeader: View

    private lateinit var smartRefreshLayout: SmartRefreshLayout

    private lateinit var adapter: ConfigOptionalAdapter


    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Handle of the periodic poll set in startQuotePolling. It is replaced on each start and
     * unsubscribed by cancelSubscription.
     */
    private var quoteSubscription: Subscription? = null


    private var portfolios: ArrayList<Portfolio>? = null//自选股组合


    /**
     * Only loadPortfolioStocks sets this to true, and nothing here resets it. After the first
     * successful stock check, every refresh therefore goes to loadConfigList.
     */
    private var useConfigList = false//true:使用配置化页面数据接口,false:使用传统页面展示.满足所有自选股列表
    private var hasStocks = false//true:自选股有股票,false:自选股没有股票
    private var userId = 0L//当前用户ID
    private var type: ConfigOptionEnum? = null
    /**
     * isResumed is true only between onResume and onPause. The broadcast handler uses it to choose
     * between reloading now and setting pendingRefresh.
     */
    private var isResumed = false
    private var pendingRefresh = false

    companion object Launcher{
        /**
         * The extra keys written here must match the keys onCreate reads back.
         */
        fun start(context: Context, portfolios: ArrayList<Portfolio>, userId: Long, type: ConfigOptionEnum) {
            val intent = Intent(context, ConfigOptionalActivity::class.java)
            intent.putParcelableArrayListExtra("portfolios", portfolios)
            intent.putExtra("arg_user_id", userId)
            intent.putExtra("extra_type", type)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stock_activity_config_optional)
        // type is null if the extra is missing. Null then takes the non-BIGEVENT branches
        // everywhere: "dynamic" requests, tracking id 1205 and the generic empty text.
        type = intent.getSerializableExtra("extra_type") as ConfigOptionEnum?
        portfolios = intent.getParcelableArrayListExtra<Portfolio>("portfolios")
        // If the extra is missing, userId defaults to -1 and is still sent in the portfolio stock
        // request.
        userId = intent.getLongExtra("arg_user_id", -1)
        initViews()
        initRecyclerView()
        // useConfigList is still false here, so this first load goes through the "全部" stock check.
        refreshData(ConfigRefershEnum.REFERSH)
        addSubscription(ContentObservable.fromLocalBroadcast(this, IntentFilter("com.sollenex.android.action_ABNORMAL_INFO_IMPORTANT_EVENT_SETTING_UPSERT_SUCCESS"))
                .subscribe(object : ActionSubscriber() {

                    override fun onNext(intent: Any) {
                        onUpsertSuccess(intent as Intent)
                    }

                    fun onUpsertSuccess(intent: Intent) {
                        // A settings change reloads now while this screen is in front, otherwise on
                        // the next onResume; onPause clears the flag.
                        if (isResumed) {
                            refreshData(ConfigRefershEnum.REFERSH)
                        } else {
                            pendingRefresh = true
                        }
                    }
                }))
    }


    /**
     * Any refresh queued while the screen was in the background runs before polling restarts.
     */
    override fun onResume() {
        super.onResume()
        isResumed = true
        if (pendingRefresh) {
            pendingRefresh = false
            refreshData(ConfigRefershEnum.REFERSH)
        }
        startQuotePolling()
    }


    private fun initViews() {
        if (supportActionBar!=null)
            supportActionBar?.hide()
        actionBack = findViewById(R.id.action_back) as ImageView
        actionTitle = findViewById(R.id.action_title) as TextView
        actionIcon = findViewById(R.id.action_icon) as ImageView
        actionTitle.text = type?.getDes()
        actionIcon.setImageResource(ResourceUtil.getThemeAttr(R.attr.attr_icon_tool_setting_linear, theme))
        actionBack.setOnClickListener(this)
        actionIcon.setOnClickListener(this)

    }

    private fun initRecyclerView() {
        adapter = ConfigOptionalAdapter(type)
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout) as SmartRefreshLayout
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // A 1-pixel placeholder header. getSymbols and refreshQuotes skip it by identity so it
        // never counts as a stock row.
        viewHeader = View(this)
        viewHeader.minimumHeight = 1
        adapter.setHeaderView(viewHeader)
        adapter.setHeaderAndEmpty(true)
        recyclerView.adapter = adapter
        // The adapter must implement IndustryAdapterCallback, or this cast throws
        // ClassCastException.
        recyclerView.addItemDecoration(IndustryItemDecoration(adapter as IndustryAdapterCallback))
        smartRefreshLayout.setEnableLoadMore(false)
        // Pull-to-refresh reloads from the newest item. The second tracking argument marks the
        // source: 2 for pull, 3 for load more, 0 for the settings icon. The first is 1206 for
        // BIGEVENT and 1205 otherwise.
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                refreshData(ConfigRefershEnum.REFERSH)
                when (type) {
                    ConfigOptionEnum.BIGEVENT -> EventTracker.track(TrackEvent(1206, 2))
                    else -> EventTracker.track(TrackEvent(1205, 2))
                }
            }
        })
        // SmartRefreshLayout's own load-more is disabled, so paging comes only from the adapter's
        // bottom-of-list listener.
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener({
            refreshData(ConfigRefershEnum.DOWNREFERSH)
            when (type) {
                ConfigOptionEnum.BIGEVENT -> EventTracker.track(TrackEvent(1206, 3))
                else -> EventTracker.track(TrackEvent(1205, 3))
            }
        })
    }

    //检查"全部"分组中是否有自选股
    private fun loadPortfolioStocks() {

        val portfolios = this.portfolios?: return
        val portfolio = portfolios.filter { it.name == "全部" }.firstOrNull() ?: return
        // The stock list is used only to test whether it is non-empty; its contents are discarded.
        ApiManager.instance().getPortfolioStocks(this.userId, portfolio.id, 1, 1, 10000, object : HttpCallback<List<PortfolioStock>>() {
            override fun onSuccess(portfolioStocks: List<PortfolioStock>?) {
                // A null list counts the same as an empty one: hasStocks stays false and the
                // portfolio empty view is shown.
                hasStocks = portfolioStocks != null && portfolioStocks.size > 0
                if (hasStocks) {
                    useConfigList = true
                    adapter.setEmptyView(createEmptyView())
                    // This always loads with REFERSH, whatever mode the caller of refreshData
                    // asked for, because no config data exists yet.
                    loadConfigList(ConfigRefershEnum.REFERSH)
                } else {
                    adapter.setEmptyView(createPortfolioEmptyView())
                    smartRefreshLayout.finishRefresh()
                    adapter.loadMoreComplete()
                }

            }

            // useConfigList is left unchanged on failure, so the next refresh repeats the stock
            // check.
            override fun onError(exception: SNBFClientException) {
                adapter.setEmptyView(createEmptyView())
                smartRefreshLayout.finishRefresh()
                adapter.loadMoreComplete()
            }
        })
    }

    /**
     * Mirrors adapter.data and is reassigned in applyData. getRequestTimestamp and getTimeParam
     * read it, so it must stay in the adapter's order.
     */
    private var datas = java.util.ArrayList<ConfigOptionChildData>()
    //请求自选股异动和自选股大事列表
    private fun loadConfigList(isRefersh: ConfigRefershEnum) {
        // Example: with items whose timestamps run from 1000 at index 0 down to 500 at the end,
        // UPREFERSH sends "1001" and DOWNREFERSH sends "499".
        val refreshTs = getRequestTimestamp(isRefersh).toString()
        val time = getTimeParam(isRefersh)
        // This local shadows the type field and holds the request category string.
        val type = when (this.type) {
            ConfigOptionEnum.BIGEVENT -> "event"
            else -> "dynamic"
        }
        ApiManager.instance().getConfigOptions(refreshTs, time, type, object : HttpCallback<List<ConfigOptionChildData>>() {
            override fun onSuccess(list: List<ConfigOptionChildData>?) {
                applyData(list, isRefersh)
                smartRefreshLayout.finishRefresh()
                // Only load-more responses change the adapter's load-more state. A non-empty page
                // allows another request; an empty page ends paging.
                if (isRefersh == ConfigRefershEnum.DOWNREFERSH) {
                    if (list?.size ?: 0 > 0) {
                        adapter.loadMoreComplete()
                    } else {
                        adapter.loadMoreEnd()
                    }
                }
            }

            // Any failed request, including pull or poll refreshes, puts the adapter's load-more
            // footer into its failed state.
            override fun onError(e: SNBFClientException?) {
                smartRefreshLayout.finishRefresh()
                adapter.loadMoreFail()
            }
        })
    }

    /**
     * Returns "0" only for UPREFERSH when data already exists. Every other case, including an
     * empty list, sends "-50".
     */
    private fun getTimeParam(isRefersh: ConfigRefershEnum): String {
        if (datas.size == 0) return "-50"
        if (isRefersh == ConfigRefershEnum.REFERSH) return "-50"
        if (isRefersh == ConfigRefershEnum.UPREFERSH) return "0"
        if (isRefersh == ConfigRefershEnum.DOWNREFERSH) return "-50"

        return "-50"
    }

    /**
     * Shown when the "全部" group has no stocks. The visible button opens the hot stock list and the
     * search row opens search; tv_one is hidden.
     */
    private fun createPortfolioEmptyView(): View {
        val view = LayoutInflater.from(this).inflate(R.layout.stock_portfolio_item_empty, null, false)
        val tvDes = view.findViewById(R.id.tv_des) as TextView
        val tvOne = view.findViewById(R.id.tv_one) as TextView
        val tvTwo = view.findViewById(R.id.tv_two) as TextView
        val llSearchRemind = view.findViewById(R.id.ll_search_remind) as LinearLayout
        val tvSearchRemind = view.findViewById(R.id.tv_search_remind) as TextView
        tvDes.text = getString(R.string.stock_stock_empty_des)
        tvTwo.text = getString(R.string.stock_stock_button1_txt)
        tvOne.visibility = View.GONE
        tvSearchRemind.text = getString(R.string.stock_stock_search_remind_txt)

        tvTwo.setOnClickListener { startActivity(Intent(this, QuoteCenterHotStockListActivity::class.java)) }
        llSearchRemind.setOnClickListener { startActivity(Intent(this, USearchActivity::class.java)) }
        return view
    }


    /**
     * Picks empty-state text by type; null or any other value gets the generic text.
     */
    private fun createEmptyView(): View {
        val view=LayoutInflater.from(this).inflate(R.layout.empty_view,null,false)
        val emptyDescView=view.findViewById<TextView>(R.id.empty_data_desc)
        emptyDescView.text=when(type){
            ConfigOptionEnum.CHANGES ->"暂无自选异动"
            ConfigOptionEnum.BIGEVENT ->"暂无自选大事"
            else ->"暂无数据"
        }
        return view
    }

    /**
     * UPREFERSH prepends new items at index 0, DOWNREFERSH appends them, and either skips a null
     * or empty list without touching the adapter. Any other mode replaces the whole list.
     */
    fun applyData(data: List<ConfigOptionChildData>?, isRefersh: ConfigRefershEnum) {
        when (isRefersh) {
            ConfigRefershEnum.UPREFERSH -> {
                if (data?.size ?: 0 <= 0) return
                adapter.addData(0, data!!)
                adapter.notifyDataSetChanged()
            }
            ConfigRefershEnum.DOWNREFERSH -> {
                if (data?.size ?: 0 <= 0) return
                adapter.addData(data!!)
                adapter.notifyDataSetChanged()
            }
            else -> adapter.setNewData(data)
        }
        // Resyncs datas after every change. The cast requires the adapter's backing list to be a
        // java.util.ArrayList, or it throws ClassCastException.
        datas = adapter.data as java.util.ArrayList<ConfigOptionChildData>
    }


    //刷新行情数据
    private fun refreshQuotes() {
        // Comma-joined, de-duplicated symbols taken from the tags of rows currently laid out on
        // screen. An empty result skips the request.
        val symbols = getSymbols()//获取屏幕内的股票
        if (TextUtils.isEmpty(symbols))
            return

        StockClientManager.instance().stockApi().getQuotes(symbols, false, object : HttpCallback<List<StockQuote>>() {

            override fun onSuccess(quotes: List<StockQuote>?) {
                if (quotes != null) {
                    for (quote in quotes) {
                        // Only A-share, Hong Kong and US quotes are applied; other quote types are
                        // ignored.
                        if (!(MarketUtil.isAShare(quote.type) || MarketUtil.isHkShare(quote.type) || MarketUtil.isUsShare(quote.type))) {
                            continue
                        }
                        val childCount = recyclerView.childCount
                        // The range includes childCount itself. getChildAt returns null for that
                        // index, and the null check below skips it.
                        for (i in 0..childCount) {
                            val child = recyclerView.getChildAt(i)
                            // Row tags are cast to String, so any non-null tag on a row must be a
                            // symbol string.
                            if (child == null || child === viewHeader || child.tag == null) continue

                            val symbol = if (!TextUtils.isEmpty(child.tag as String)) {
                                child.tag as String
                            } else {
                                continue
                            }
                            // Each visible row whose tag matches is updated, so duplicate rows of
                            // one symbol all refresh.
                            if (symbol == quote.symbol) {
                                adapter.updateQuote(child, quote)
                            }
                        }
                    }
                }
            }

            // Failures are ignored; the next poll tick asks again.
            override fun onError(exception: SNBFClientException) {

            }
        })
    }

    //屏幕内的股票
    private fun getSymbols(): String {
        val symbols = ArrayList<String>()
        val childCount = recyclerView.childCount
        for (i in 0..childCount) {
            val child = recyclerView.getChildAt(i)
            if (child == null || child === viewHeader || child.tag == null) continue

            val symbol = if (!TextUtils.isEmpty(child.tag as String)) {
                child.tag as String
            } else {
                continue
            }
            // Keeps each symbol once even when several rows share it.
            if (!TextUtils.isEmpty(symbol) && !symbols.contains(symbol)) {
                symbols.add(symbol)
            }
        }
        return StringUtil.join(symbols, ",")
    }

    /**
     * Only the quote poll stops here; the settings broadcast subscription stays active and can
     * still set pendingRefresh.
     */
    override fun onPause() {
        super.onPause()
        isResumed = false
        cancelSubscription()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelSubscription()
    }

    //开市期间每3秒刷新一次
    fun startQuotePolling() {
        cancelSubscription()
        quoteSubscription = AsyncExecutor.worker.schedulePeriodically({
            // Outside trading hours in all three markets, the tick does nothing.
            if (MarketUtil.isAShareOpen() || MarketUtil.isHkOpen() || MarketUtil.isUsOpen()) {
                runOnUiThread {
                    refreshData(ConfigRefershEnum.UPREFERSH)
                    refreshQuotes()
                }

            }
        }, 3, 3, TimeUnit.SECONDS)
    }

    /**
     * Routes each refresh to the config list once stocks are confirmed, or to the stock check
     * before that.
     */
    private fun refreshData(isRefersh: ConfigRefershEnum) {
        if (useConfigList) {
            loadConfigList(isRefersh)
        } else {
            loadPortfolioStocks()
        }
    }

    /**
     * The field is not cleared, so repeated calls unsubscribe the same handle again.
     */
    fun cancelSubscription() {
        quoteSubscription?.unsubscribe()
    }

    /**
     * Treats index 0 as the newest item and the last index as the oldest. Both offsets of 1 move
     * the boundary past the item already held; an empty list falls back to the current time.
     */
    fun getRequestTimestamp(isRefersh: ConfigRefershEnum): Long {
        if (datas.size == 0) {
            return System.currentTimeMillis()
        }
        when (isRefersh) {
            ConfigRefershEnum.UPREFERSH -> return datas.get(0).timestamp + 1
            ConfigRefershEnum.REFERSH -> return System.currentTimeMillis()
            ConfigRefershEnum.DOWNREFERSH -> return datas.get(datas.size - 1).timestamp - 1
            else -> return System.currentTimeMillis()
        }
    }

    /**
     * Night mode applies the night style instead of the base theme.
     */
    override fun applyTheme() {
        val themeManager = AppEngine.getInstance()
        if (themeManager.isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyTheme()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.action_back -> finish()
            // The settings icon opens the settings screen for the current type. A null type opens
            // nothing and tracks nothing.
            R.id.action_icon -> when (type) {
                    ConfigOptionEnum.CHANGES ->{
                        startActivity(Intent(this, AbnormalInfoSettingActivity::class.java))
                        EventTracker.track(TrackEvent(1205, 0))
                    }
                    ConfigOptionEnum.BIGEVENT ->{
                        startActivity(Intent(this, ImportantEventSettingActivity::class.java))
                        EventTracker.track(TrackEvent(1206, 0))
                    }
                }
        }


    }

}
