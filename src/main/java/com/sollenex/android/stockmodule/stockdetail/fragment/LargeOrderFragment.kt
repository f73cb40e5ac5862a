/*
 * Shows a stock's large-order panel inside a pager page: a pie chart and figures splitting volume
 * into active buy, active sell and neutral, a list of large-order entries, and a one-day minute
 * chart. Arguments written by newInstance set the page position, a mode flag (zero versus any
 * other value) and the quote, and the view is inflated once and then reused. Loading starts only
 * after the view exists and the page is visible. loadData then starts a 3-second large-order poll
 * that runs only in trading time and a 60-second minute-chart poll. In nonzero mode it also starts
 * a heartbeat poller fed by a bound message service and an EventBus subscription to privilege
 * changes. All of these stop when the page is hidden or destroyed. Without privilege the list is
 * cut to one entry, scrolling is locked, and open entry points and an animated background are laid
 * over the list and chart.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.image.SizedTransformer
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.client.Liveness
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.api.ChartCallback
import com.sollenex.android.stockchart.api.ChartEventListener
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.LargeOrderModel
import com.sollenex.android.stockchart.model.TimeSharingList
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.view.BigOrderDetailView
import com.sollenex.android.stockchart.view.PieChart
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
import com.sollenex.android.stockmodule.stockdetail.Level2PanKouHistoryActivity
import com.sollenex.android.stockmodule.stockdetail.view.AutoCalculateHeightViewPager
import com.sollenex.android.stockmodule.stockdetail.view.ScrollVerticallyLinearLayoutManager
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.gear.common.PayloadBinder
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.HeartbeatController
import com.sollenex.temp.stock.IMessageService
import com.sollenex.temp.stock.QuoteRequestParams
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.TradeDetailLoader
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import com.sollenex.privilege.model.UserPrivilegeManager
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Subscription
import rx.functions.Action0

class LargeOrderFragment : ThemedBaseFragment() {
    /**
     * Page index handed to viewPager.addPageView so the auto-height pager can size this page.
     */
    private var position = 0
    /**
     * Zero selects the compact mode: at most three entries, a load-more link, no pull-to-refresh,
     * and no poller or EventBus. Any other value selects the full mode.
     */
    private var allLargeOrderState = 0
    /**
     * Cleared on the first load, but both branches of loadIfVisible call loadData the same way.
     */
    private var firstVisit = true
    /**
     * Set in onViewCreated. Together with pageVisible it gates every load in loadIfVisible.
     */
    private var viewCreated = false
    private var pageVisible = false
    private var stock: StockQuote? = null
    private var layoutManager: ScrollVerticallyLinearLayoutManager? = null
    private var viewPager: AutoCalculateHeightViewPager? = null
    /**
     * Guards showBackgroundGif so the background image is set up and loaded at most once per
     * fragment instance.
     */
    private var gifLoaded = false

    private lateinit var minuteView: BigOrderDetailView
    private lateinit var minutesOpenLevel2: FrameLayout
    private var refreshSubscription: Subscription? = null
    private var minuteRefreshSubscription: Subscription? = null
    /**
     * Used as both the initial delay and the period, so the timer's first large-order fetch comes
     * 3 seconds after startTimers and repeats every 3 seconds.
     */
    private val refreshIntervalSeconds = 3

    /**
     * Expects the Bundle written by newInstance. The bundle!! throws if the fragment was created
     * without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        position = bundle!!.getInt(ARGS_POSITION)
        allLargeOrderState = bundle.getInt(ARGS_ALL_LARGEORDER_STATE)
        stock = bundle.getParcelable(ARGS_STOCK)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // contentView is cached. When it already exists, the same view is returned without
        // re-running initViews, re-registering with the pager or binding the service again.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_large_order_queue, container, false)
            initViews()
            // Registration with the pager happens only if setViewPager was called before the view
            // was first created.
            if (null != viewPager) {
                //加载页面View
                viewPager?.addPageView(contentView, position)
            }
            // The service is bound only in full mode and only when a launch intent exists.
            // onDestroy unbinds whenever the bind succeeded.
            if (allLargeOrderState != 0 && null != AppRouter.getLaunchIntent()) {
                val intent = AppRouter.getLaunchIntent()
                serviceBound = activity!!.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }

        }

        return contentView
    }

    /**
     * Must be called before onCreateView for this page to be added to the auto-height pager.
     */
    fun setViewPager(viewPager: AutoCalculateHeightViewPager) {
        this.viewPager = viewPager
    }

    private lateinit var pieChart: PieChart

    private lateinit var tvBuyDish: TextView

    private lateinit var tvSellDish: TextView

    private lateinit var tvNeutralDish: TextView

    private lateinit var tvTotalVolume: TextView

    private lateinit var tvVolumePercent: TextView

    private lateinit var pbPercent: ProgressBar

    private lateinit var rlvList: RecyclerView

    private lateinit var tvVolumeUnit: TextView

    private lateinit var ivHelper: ImageView

    private lateinit var openLevel2: LinearLayout

    private lateinit var background: NetImageView

    private lateinit var smartRefreshLayout: SmartRefreshLayout

    private lateinit var tvLoadMore: TextView

    /**
     * Order matters here: chartStock is set before minuteView.setStock and the volume unit text
     * read it, and bindListeners runs last because its listeners use the views found above.
     */
    private fun initViews() {
        val bigOrderEmptyView = contentView.findViewById<StockEmptyView>(R.id.large_order_empty_view)
        bigOrderEmptyView!!.setEmptyDataText("暂不支持该品类数据")
        smartRefreshLayout = contentView.findViewById(R.id.smart_refresh_layout)

        // Only stock types 11 and 82 show the refresh layout. Any other type, or a null stock,
        // shows the empty view instead.
        if (null != stock && (11 == stock!!.type || 82 == stock!!.type)) {
            bigOrderEmptyView!!.setVisibility(View.GONE)
            smartRefreshLayout.setVisibility(View.VISIBLE)
        } else {
            bigOrderEmptyView!!.setVisibility(View.VISIBLE)
            smartRefreshLayout.setVisibility(View.GONE)
        }

        chartStock = StockDataUtils.toChartStock(stock)
        minuteView = contentView.findViewById(R.id.larger_order_detail_view)
        // The minute view is fixed to simple mode and the "1d" period, which matches the period
        // loadMinuteData requests.
        minuteView.setSimpleMode(true)
        minuteView.setPeriod("1d")
        minutesOpenLevel2 = contentView.findViewById(R.id.larger_order_detail_open_level2)

        if (chartStock != null)
            minuteView.setStock(chartStock)

        pieChart = contentView.findViewById(R.id.pie_chart)
        tvBuyDish = contentView.findViewById(R.id.tv_buy_dish)
        tvSellDish = contentView.findViewById(R.id.tv_sell_dish)
        tvNeutralDish = contentView.findViewById(R.id.tv_neutral_dish)
        tvTotalVolume = contentView.findViewById(R.id.tv_total_volume)
        tvVolumePercent = contentView.findViewById(R.id.tv_volume_percent)
        pbPercent = contentView.findViewById(R.id.pb_percent)
        rlvList = contentView.findViewById(R.id.rlv_list)
        tvVolumeUnit = contentView.findViewById(R.id.tv_volume_unit)
        ivHelper = contentView.findViewById(R.id.iv_helper)
        tvLoadMore = contentView.findViewById(R.id.tv_loadmore)
        chartStock?.let {
            tvVolumeUnit.setText("成交量" + "(" + ChartUtils.getVolumeUnit(it.type) + ")")
        }
        openLevel2 = contentView.findViewById(R.id.large_order_open_level2)
        background = contentView.findViewById(R.id.iv_level2_large_order_bg)
        background.setVisibility(View.GONE)

        // In compact mode pull-to-refresh and load-more are disabled, so fresh data comes only
        // from the timers. Full mode hides the link and shows the animated background right away
        // when the user lacks privilege.
        if (allLargeOrderState == 0) {
            tvLoadMore.setVisibility(View.VISIBLE)
            smartRefreshLayout.setEnableRefresh(false)
            smartRefreshLayout.setEnableLoadMore(false)
        } else {
            tvLoadMore.setVisibility(View.GONE)
            //没有权限需要显示
            if (!UserPrivilegeManager.getInstance().isPrivileged()) {
                showBackgroundGif()
            }
        }

        bindListeners()
    }

    private var chartStock: ChartStock? = null
    /**
     * Picks the night or day resource from the current theme. On load it sets the view height to
     * keep the image's aspect ratio at screen width. For example, a 400×200 image on a 1080 px
     * wide screen gives 1080 * 200 / 400 = 540 px.
     */
    private fun showBackgroundGif() {
        if (gifLoaded) {
            return
        }
        gifLoaded = true

        background.setVisibility(View.VISIBLE)
        background.setTransformer(SizedTransformer(0, 0))
        background.setAutoPlay(true)
        background.setListener(object : NetImageView.LoadListener {
            override fun onFailed(e: Throwable?) {
                LogManager.error(e)
            }

            override fun onLoaded(x: Int?, y: Int?, isGif: Boolean) {
                val params = background.getLayoutParams()
                val width = DisplayUtils.getScreenWidthCompat(getContext())
                params.height = width * y!! / x!!
            }
        })

        val url = if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
            R.string.large_order_gif_night_url
        } else {
            R.string.large_order_gif_url
        }

        background.load(ResourceUtil.getString(url))
    }


    /**
     * Pull-to-refresh reloads both the large-order list and the minute chart. Load-more opens the
     * history screen at position 2. Both open entry points go through openLevel2Page and report a
     * track event.
     */
    private fun bindListeners() {
        tvLoadMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Level2PanKouHistoryActivity.startAtPosition(getContext(), stock, 2)

            }
        })
        smartRefreshLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshlayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                loadLargeOrders()
                loadMinuteData()
            }
        })

        ivHelper.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val alert = AlertDialogBuilder.create(activity!!)
                alert.title(ResourceUtil.getString(R.string.tip))
                        .content(ResourceUtil.getString(R.string.stock_large_order_content))
                        .auxContent(ResourceUtil.getString(R.string.stock_large_order_aux_content))
                        .confirm(ResourceUtil.getString(R.string.i_know))
            }
        })

        openLevel2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openLevel2Page()
                EventFacade.report(TrackEvent(1611, 4))
            }

        })
    }

    /**
     * Only the heartbeat poller stops here. The two periodic subscriptions and the EventBus
     * registration stay until stopTimers runs from loadIfVisible or onDestroy.
     */
    override fun onPause() {
        super.onPause()
        stopRefresh()
    }

    private var messageService: IMessageService? = null
    private var serviceBound = false
    /**
     * Gets its connection from serviceConnection and its request from registerPollTask. Every
     * start or stop call is wrapped in a nonzero-mode check, so compact mode never starts it.
     */
    private val dataPoller = HeartbeatController(TradeDetailLoader(2000L))

    /**
     * Sets fresh request params before starting, so each restart polls for the current stock. Does
     * nothing in compact mode.
     */
    fun startRefresh() {
        if (allLargeOrderState != 0) {
            registerPollTask()
            dataPoller.start()
        }
    }


    fun stopRefresh() {
        if (allLargeOrderState != 0) {
            dataPoller.stop()
        }

    }


    /**
     * On connect, unwraps the service from the PayloadBinder payload and hands it to the poller.
     * On disconnect, clears both references so the poller is not left holding a dead service. The
     * cast throws if the binder is not a PayloadBinder.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(id: ComponentName, service: IBinder) {
            val iBinder = service as PayloadBinder<*>
            messageService = iBinder.getPayload() as IMessageService
            if (messageService != null) {
                messageService!!.close()
            }
            dataPoller.bindConnection(messageService)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            messageService = null
            dataPoller.bindConnection(null)
        }
    }


    private fun registerPollTask() {
        val params = QuoteRequestParams(stock, 5)
        dataPoller.setParams(params)
    }

    /**
     * 更新level2 区域显示
     */
    fun updateLevel2Visibility() {

        // Compact mode and privileged users get no overlay, and the layout listener is detached.
        // Otherwise the listener is attached, so the entry point is repositioned after every list
        // layout.
        if (allLargeOrderState == 0 || UserPrivilegeManager.getInstance().isPrivileged()) {
            rlvList.removeOnLayoutChangeListener(layoutChangeListener)
            openLevel2.visibility = View.GONE
            minutesOpenLevel2.visibility = View.GONE
            background.setVisibility(View.GONE)
        } else {
            rlvList.addOnLayoutChangeListener(layoutChangeListener)
            openLevel2.visibility = View.VISIBLE
            minutesOpenLevel2.visibility = View.VISIBLE
            // 需要显示GIF
            showBackgroundGif()
        }

    }

    // 列表布局变化后把开通入口移到第一条数据下方
    private val layoutChangeListener = object : View.OnLayoutChangeListener {

        // The work is posted so it runs after the current layout pass. The list is hidden while
        // the margins change and shown again at the end of the same runnable. Privilege is checked
        // again at run time, so a grant that arrives after the listener was attached hides the
        // entry points.
        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (view is RecyclerView) {
                val x = view
                view.post(object : Runnable {
                    override fun run() {

                        x.setVisibility(View.INVISIBLE)
                        // 有level2权限时隐藏开通入口
                        if (UserPrivilegeManager.getInstance().isPrivileged()) {
                            openLevel2.setVisibility(View.GONE)
                            minutesOpenLevel2.visibility = View.GONE
                        } else {
                            val child: View
                            // The top margin equals the first row's height. A 120 px first row
                            // puts the entry point and background 120 px down, and an empty list
                            // puts them at 0.
                            if (x.getChildCount() > 0) {
                                child = x.getChildAt(0)
                                val height = child.height
                                run {
                                    val layoutParams = openLevel2.getLayoutParams() as FrameLayout.LayoutParams
                                    layoutParams.topMargin = height
                                    openLevel2.setLayoutParams(layoutParams)
                                }
                                run {
                                    val layoutParams = background.layoutParams as FrameLayout.LayoutParams
                                    layoutParams.topMargin = height
                                    background.layoutParams = layoutParams
                                }

                            } else {
                                val layoutParams = openLevel2.getLayoutParams() as FrameLayout.LayoutParams
                                layoutParams.topMargin = 0
                                openLevel2.setLayoutParams(layoutParams)
                                val layoutParams2 = background.layoutParams as FrameLayout.LayoutParams
                                layoutParams2.topMargin = 0
                                background.layoutParams = layoutParams2
                            }
                        }
                        x.setVisibility(View.VISIBLE)
                    }
                })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        loadIfVisible()
    }

    /**
     * Repeated hints with the same value are ignored, so a page that is already visible does not
     * reload and restart its timers.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (pageVisible == isVisibleToUser) {
            return
        }
        pageVisible = isVisibleToUser
        loadIfVisible()
    }

    /**
     * This is also reached from onViewCreated, because the visibility hint can arrive before or
     * after the view exists. Any state other than created-and-visible stops the timers, so hiding
     * the page stops polling.
     */
    private fun loadIfVisible() {
        if (viewCreated && pageVisible && firstVisit) {
            firstVisit = false
            loadData()
        } else if (viewCreated && pageVisible) {
            loadData()
        } else {
            stopTimers()
        }
    }

    /**
     * startTimers first cancels existing subscriptions, so repeated visits do not stack timers.
     * Compact mode loads the list right away. Full mode loads only the chart, and its list comes
     * from the 3-second timer during trading time or from updatePricilegeUpdate when a
     * PrivilegeChangedEvent arrives.
     */
    private fun loadData() {
        startTimers()
        if (allLargeOrderState == 0) {
            updateLevel2Visibility()
            loadLargeOrders()
            loadMinuteData()
        } else {
            UserPrivilegeManager.getInstance().refreshPrivileges()
            loadMinuteData()
        }
    }

    /**
     * chartStock must be non-null, because the symbol's !! throws otherwise. Errors are only
     * printed, so the chart keeps its previous data.
     */
    private fun loadMinuteData() {
        ChartEventListener(this as Liveness).fetchCapitalMinute(HashMap<String, String>().apply {
            this["symbol"] = chartStock?.symbol!!
            this["period"] = "1d"
        }, object : ChartCallback<TimeSharingList>("1d") {
            override fun onError(e: Exception) {
                e.printStackTrace()
            }

            override fun onSuccess(chartData: TimeSharingList?) {
                updateMinuteChart(chartData)
            }
        })
    }


    /**
     * Without privilege, the entry point is sized and placed over the part of the chart not yet
     * filled. In this code, tradeNum is the number of points that span the full chart width.
     */
    private fun updateMinuteChart(chartData: TimeSharingList?) {
        if (UserPrivilegeManager.getInstance().isPrivileged()) {
            minutesOpenLevel2.visibility = View.GONE

        } else {
            minutesOpenLevel2.visibility = View.VISIBLE
            val lp = minutesOpenLevel2.layoutParams as (FrameLayout.LayoutParams)
            val chartType = chartStock?.type ?: 0
            val sybType = chartStock?.sybType ?: ""

            var tradeNum = 242
            if (ChartUtils.hasAfterHours(chartType, sybType)) {
                if (chartData!!.items.size <= 151) {
                    lp.width = (minuteView.getWidth() * 4.0 / 9).toInt()
                } else {
                    lp.width = (minuteView.getWidth() * 5.0 / 9).toInt()
                }
                tradeNum = 272
            } else {
                lp.width = minuteView.getWidth() / 2
            }
            // Worked example without after-hours: a 968 px chart with 150 items gives an entry
            // width of 484, a point width of 968 / 242 = 4.0 and an offset of 150 - 121 = 29, so
            // the left margin is 116. With after-hours, a 1088 px chart with 200 items gives a
            // width of 1088 * 5 / 9 = 604, a point width of 4.0 and an offset of 200 - 151 = 49,
            // so the left margin is 196.
            val width = minuteView.getWidth().toFloat() / tradeNum
            // 按已有分钟数定位开通入口
            var offset = 121
            // Up to 121 items, the entry point is pinned left and a right margin keeps it off the
            // remaining part. Beyond that, only the left margin moves. With after-hours and more
            // than 272 items, offset stays at 121.
            if (chartData!!.items.size <= 121) {
                lp.leftMargin = 0
                if (ChartUtils.hasAfterHours(chartType, sybType)) {
                    lp.rightMargin = (minuteView.getWidth() * 5.0 / 9).toInt()
                } else {
                    lp.rightMargin = minuteView.getWidth() / 2
                }
            } else {
                if (ChartUtils.hasAfterHours(chartType, sybType)) {
                    if (chartData.items.size <= 151) {
                        offset = chartData.items.size - 121
                    } else if (152 <= chartData.items.size && 272 >= chartData.items.size) {
                        offset = chartData.items.size - 151
                    }
                } else {
                    offset = chartData.items.size - 121
                }
                lp.leftMargin = (width * offset).toInt()
                lp.rightMargin = 0
            }

            minutesOpenLevel2.layoutParams = lp
            minutesOpenLevel2.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openLevel2Page()
                    EventFacade.report(TrackEvent(1611, 5))
                }
            })
        }
        // The returned high and low are copied into chartStock before setStock, so the view gets
        // the range that came with this data.
        if (null != chartData?.high)
            chartStock?.high = chartData.high
        if (null != chartData?.low)
            chartStock?.low = chartData.low
        minuteView.setStock(chartStock)
        minuteView.setData(chartData)
        minuteView.invalidate()
    }

    /**
     * Banned users go to a fixed settings page. Everyone else gets the URL of the entry that
     * StockDataUtils builds for this stock.
     */
    private fun openLevel2Page() {
        val privilege = UserPrivilegeManager.getInstance()
        if (privilege.isCnBanned) {
            DefaultUrlOpener.open(context!!, "https://broker.example/activity/level/setting?action=hs_lv2")
        } else {
            val entry = StockDataUtils.getL2AdEntry(stock, getContext())
            DefaultUrlOpener.open(context!!, entry.url)
        }
    }


    /**
     * A null volume shows "--" in the color resolveCode gives for 0.0. Otherwise it shows the
     * formatted volume plus its unit, colored by the sign of flat. Callers pass 1.0 for buy, -1.0
     * for sell and 0.0 for neutral.
     */
    fun setPriceText(volume: Double?, chartQuote: ChartStock, textView: TextView, flat: Double) {
        if (volume == null) {
            textView.setText("--")
            textView.setTextColor(PrivilegeConfig.getInstance().resolveCode(0.0))
        } else {
            textView.setText(ChartUtils.formatVolume(chartQuote, volume) + ChartUtils.getVolumeUnit(chartQuote.type))
            textView.setTextColor(PrivilegeConfig.getInstance().resolveCode(flat))
        }
    }

    /**
     * Same text rules as the overload above, but the text color is left unchanged.
     */
    fun setPriceText(volume: Double?, chartQuote: ChartStock, textView: TextView) {
        if (volume == null) {
            textView.setText("--")
        } else {
            textView.setText(ChartUtils.formatVolume(chartQuote, volume) + ChartUtils.getVolumeUnit(chartQuote.type))
        }
    }

    private var adapter: LargeOrderFragmentAdapter? = null

    /**
     * Requests only page 1, with a limit of 500 entries for privileged users and 4 otherwise.
     * Nothing is requested for a null stock or a type that StockUtils.supportsLargeOrder rejects.
     */
    private fun loadLargeOrders() {
        val quoteStock = stock
        if (quoteStock != null && StockUtils.supportsLargeOrder(quoteStock.type)) {
            val params = HashMap<String, String>()
            val symbol = quoteStock.symbol
            params.put("symbol", symbol)
            params.put("page", "1")

            if (UserPrivilegeManager.getInstance().isPrivileged()) {
                params.put("limit", "500")
            } else {
                params.put("limit", "4")
            }
            StockClientManager.instance().basicApi.getLargeOrderDetail(params, object : ResponseListener<LargeOrderModel> {
                override fun onResponse(response: LargeOrderModel) {
                    run {
                        // finishRefresh runs on both success and error so the pull-to-refresh state always
                        // ends.
                        smartRefreshLayout?.finishRefresh()
                        pieChart.setChartData(buildPieEntries(response))

                        val chartQuote = StockDataUtils.toChartStock(stock)
                        setPriceText(response.buyActive, chartQuote, tvBuyDish, 1.0)

                        setPriceText(response.sellActive, chartQuote, tvSellDish, -1.0)

                        setPriceText(response.flat, chartQuote, tvNeutralDish, 0.0)

                        // Null parts count as zero. Example: buy 300, sell 200, flat 100 and
                        // volume 1000 give a sum of 600 and a percent of 60.0, so the progress bar
                        // shows 60. A null or zero volume gives a null percent, "--" and progress
                        // 0.
                        val dishVolume = (response.buyActive ?: 0.0) + (response.sellActive
                                ?: 0.0) + (response.flat ?: 0.0)

                        val dishVolumePercent = if (response.volume == null || response.volume == 0.0) {
                            null
                        } else {
                            dishVolume * 100.0 / response.volume
                        }
                        setPriceText(response.volume, chartQuote, tvTotalVolume)
                        if (UserPrivilegeManager.getInstance().isPrivileged()) {
                            if (dishVolumePercent == null) {
                                tvVolumePercent.setText("--")
                            } else {
                                tvVolumePercent.setText(TextFormatter.formatPercentOrDash(dishVolumePercent, 2))
                            }
                        } else {
                            // Unprivileged users get a masked percent, but the progress bar below
                            // still reflects the computed value.
                            tvVolumePercent.setText("****")
                        }

                        tvVolumeUnit.setText("成交量" + "(" + ChartUtils.getVolumeUnit(chartQuote.type) + ")")
                        pbPercent.progress = if (dishVolumePercent != null) dishVolumePercent.toInt() else 0
                        var largeOrderModeList = response.largeDetail

                        //如果当前mode没有level 2权限,则结果反转 取最近一条数据
                        if (response.largeDetail.size > 0) {
                            if (!UserPrivilegeManager.getInstance().isPrivileged()) {
                                // Reversal happens in place on the response list, and the first
                                // element after it is the response's last entry. An empty list is
                                // passed through unchanged.
                                response.largeDetail.reverse()
                                largeOrderModeList = response.largeDetail.subList(0, 1)
                            }
                        }

                        updateLargeOrderList(largeOrderModeList, chartQuote)
                    }
                }

                override fun onErrorResponse(error: SNBFClientException?) {
                    smartRefreshLayout?.finishRefresh()
                }
            })
        }

    }




    /**
     * serviceBound is cleared before unbinding, so the unbind runs at most once. stopTimers then
     * cancels the subscriptions, the poller and the EventBus registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (serviceBound) {
            serviceBound = false
            context?.unbindService(serviceConnection)
        }
        stopTimers()
    }

    private fun updateLargeOrderList(largeDetail: List<LargeOrderModel.EntryData>, chartQuote: ChartStock) {
        // Returns when the fragment is detached. The adapter and layout manager are created once,
        // and later calls only swap in the new chart stock.
        if (context == null) return
        if (adapter == null) {
            adapter = LargeOrderFragmentAdapter(context!!, chartQuote)
            layoutManager = ScrollVerticallyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rlvList.setLayoutManager(layoutManager)
            rlvList.setAdapter(adapter)
        } else {
            this.adapter!!.setChartStock(chartQuote)
        }
        // 没有level2 禁止滚动
        if (!UserPrivilegeManager.getInstance().isPrivileged()) {
            layoutManager?.setScrollEnabled(false)
        } else {
            layoutManager?.setScrollEnabled(true)
        }
        // 非全部大单模式下最多取前三条数据展示
        val dataList = if (allLargeOrderState == 0 && largeDetail.size > 3) largeDetail.subList(0, 3) else largeDetail
        adapter!!.setNewData(dataList)
    }

    /**
     * Null parts count as zero, and each slice's ratio is its part divided by the sum. A zero sum
     * gives all-zero ratios instead of dividing by zero. Example: buy 300, sell 200 and flat 100
     * give 0.5, 0.333… and 0.1666…. Slices are added in the order buy, neutral, sell.
     */
    private fun buildPieEntries(data: LargeOrderModel): List<PieChart.Slice> {
        val list = ArrayList<PieChart.Slice>()
        val v1: Double = (data.buyActive ?: 0.0)
        val v2 = (data.sellActive ?: 0.0)
        val v3 = (data.flat ?: 0.0)

        val sum = v1 + v2 + v3

        val v1Color: Int
        val v2Color: Int
        val v3Color: Int
        val v1Value: Double
        val v2Value: Double
        val v3Value: Double
        v1Color = PrivilegeConfig.getInstance().resolveCode(1.0)
        v1Value = if (sum == 0.0) {
            0.0
        } else {
            1.0 * v1 / sum
        }

        v2Color = PrivilegeConfig.getInstance().resolveCode(-1.0)
        v2Value = if (sum == 0.0) {
            0.0
        } else {
            1.0 * v2 / sum
        }

        v3Color = PrivilegeConfig.getInstance().resolveCode(0.0)
        v3Value = if (sum == 0.0) {
            0.0
        } else {
            1.0 * v3 / sum
        }

        var item = createPieEntry(v3Color, v3Value)
        list.add(createPieEntry(v1Color, v1Value))
        list.add(item)
        list.add(createPieEntry(v2Color, v2Value))

        return list
    }

    private fun createPieEntry(color: Int, value: Double): PieChart.Slice {
        val item = PieChart.Slice()
        item.color = color
        item.ratio = value
        return item
    }

    /**
     * Full mode only. It unregisters first and checks isRegistered, so the fragment ends up
     * registered exactly once however often loadData runs.
     */
    private fun registerEventBus() {
        if (allLargeOrderState != 0) {
            unregisterEventBus()
            if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                org.greenrobot.eventbus.EventBus.getDefault().register(this)
            }
        }
    }

    /**
     * Delivered on the main thread. A privilege change updates the overlay and refetches the list,
     * which picks up the new limit and row cap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePricilegeUpdate(update: UserPrivilegeManager.PrivilegeChangedEvent) {
        updateLevel2Visibility()
        loadLargeOrders()
    }


    private fun unregisterEventBus() {
        if (allLargeOrderState != 0) {
            if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
            }
        }
    }

    /**
     * start refresh task
     */
    private fun startTimers() {
        // ensure timers state

        stopTimers()
        // Restarting the poller here gives it fresh params. EventBus registration comes before the
        // timers are scheduled.
        stopRefresh()
        startRefresh()
        registerEventBus()

        // Both tasks run on ThreadPools.ioWorker. The large-order task skips its fetch outside
        // trading time, while the minute-chart task fetches every 60 seconds regardless.
        refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(object : Action0 {
            override fun call() {
                if (StockUtils.isTradingTime()) {
                    loadLargeOrders()
                }
            }
        }, refreshIntervalSeconds.toLong(), refreshIntervalSeconds.toLong(), TimeUnit.SECONDS)

        minuteRefreshSubscription = ThreadPools.ioWorker.schedulePeriodically(object : Action0 {
            override fun call() {
                loadMinuteData()
            }
        }, 60, 60, TimeUnit.SECONDS)
    }

    /**
     * Shared by loadIfVisible and onDestroy. It cancels both subscriptions, the poller and the
     * EventBus registration together.
     */
    private fun stopTimers() {
        refreshSubscription?.unsubscribe()
        minuteRefreshSubscription?.unsubscribe()
        stopRefresh()
        unregisterEventBus()
    }

    companion object {
        /**
         * These keys are shared by newInstance and onCreate, so renaming one without the other
         * leaves the arguments unread.
         */
        private val ARGS_POSITION = "args_position"
        private val ARGS_ALL_LARGEORDER_STATE = "args_isAllLargeOrderState"
        private val ARGS_STOCK = "args_stock"

        /**
         * Only fills the arguments. setViewPager must still be called separately before the view
         * is created.
         */
        fun newInstance(position: Int, allLargeOrderState: Int, stock: StockQuote): LargeOrderFragment {
            val args = Bundle()
            args.putInt(ARGS_POSITION, position)
            args.putInt(ARGS_ALL_LARGEORDER_STATE, allLargeOrderState)
            args.putParcelable(ARGS_STOCK, stock)
            val fragment = LargeOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
