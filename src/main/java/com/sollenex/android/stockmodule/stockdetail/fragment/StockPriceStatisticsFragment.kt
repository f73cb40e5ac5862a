/*
 * Shows trade analysis for one stock: a pie chart and three totals for buy, sell and flat volume,
 * plus a list of price rows, each with a volume, a share of total volume and a three-colour bar.
 * loadPriceStatistics sends a request through dataRequester. PricePointsCallback then fills the
 * totals via bindStatistics, hands the rows to PriceStatisticsAdapter and may show the level-2
 * banner. updateVisibility starts or stops the ongoing work as the page gains or loses visibility:
 * a 3-second periodic load gated by StockUtils.shouldAutoRefresh, EventBus registration for
 * privilege changes, and the throttle controller, which gets the bound message service from
 * serviceConnection.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.image.SizedTransformer
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme2.FontManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.StateLineView
import com.sollenex.android.commonui.widget.DINAutoResizeTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.PricePointsModel
import com.sollenex.android.stockchart.api.ChartCallback
import com.sollenex.android.stockchart.api.ChartEventListener
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.util.TypefaceUtil
import com.sollenex.android.stockchart.view.PieChart
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Subscription
import rx.functions.Action0
import java.util.concurrent.TimeUnit

/**
 * 成交分析Fragment
 */
class StockPriceStatisticsFragment : ThemedBaseFragment() {

    /**
     * View references filled by initViews from contentView; they stay null until the view is
     * inflated, so most callers use safe calls.
     */
    private var pieChart: PieChart? = null;
    private var buyText: DINAutoResizeTextView? = null;
    private var sellText: DINAutoResizeTextView? = null;
    private var flatText: DINAutoResizeTextView? = null;
    private var volumeUnitText: TextView? = null;
    private var levelBackground: NetImageView? = null
    private var openLevel2Layout: LinearLayout? = null;
    private var recyclerView: RecyclerView? = null;
    private var layoutManager: ScrollVerticallyLinearLayoutManager? = null;
    /**
     * Assigned in initViews. PricePointsCallback reads it, but only for loads started after the
     * view exists, because every load path is set up after initViews.
     */
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private var quote: StockQuote? = null;
    private var chartStock: ChartStock? = null
    /**
     * Inner adapter, so it reads this fragment's chartStock and context directly.
     */
    private val adapter = PriceStatisticsAdapter();
    /**
     * The !! makes construction fail if no instance exists. Across this file, resolveCode(1.0),
     * (0.0) and (-1.0) give the buy, flat and sell colours.
     */
    private val colorProvider = PrivilegeConfig.getInstance()!!;
    /**
     * isUserVisible and viewCreated must both be true before updateVisibility starts refreshing.
     */
    private var isUserVisible = false;
    private var viewCreated = false;
    private var refreshSubscription: Subscription? = null;
    /**
     * Used as both the initial delay and the period, so the first timed load comes 3 seconds after
     * start.
     */
    private val refreshIntervalSeconds = 3;
    private var messageService: IMessageService? = null;
    private var serviceBound = false
    private val dataRequester = ChartEventListener(this);

    // 首次可见时置为 false
    private var firstLoad = true;
    /**
     * Stopped by pause and started by resume after its params are set. It gets the service, or
     * null, from serviceConnection.
     */
    private val throttle = HeartbeatController(TradeDetailLoader(2000L))
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // Assumes the binder is a PayloadBinder carrying an IMessageService; any other binder
            // makes the cast throw.
            messageService = (iBinder as PayloadBinder<*>).payload as IMessageService
            messageService?.close();
            throttle.bindConnection(messageService);
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Clears both references so the throttle holds no disconnected service.
            messageService = null;
            throttle.bindConnection(null);
        }
    };

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // Set by newInstance; a missing argument leaves quote null.
        quote = arguments?.getParcelable(ARG_QUOTE);
        // If chartStock ends up null, initViews shows the empty view, the adapter reports zero
        // rows and loadPriceStatistics does nothing.
        chartStock = StockDataUtils.toChartStock(quote)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // contentView is kept across view recreation. Inflation, view setup and service binding
        // therefore happen only once per contentView.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_price_statistics_detail, container, false);

            initViews()

            // The service is bound only when a launch intent exists. onDestroy unbinds whenever
            // the bind succeeded.
            if (AppRouter.getLaunchIntent() != null) {
                val bindIntent = AppRouter.getLaunchIntent();
                // activity!! requires the fragment to be attached. The result is kept so onDestroy
                // unbinds only after a successful bind.
                serviceBound = activity!!.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }

        }

        return contentView
    }

    private fun initViews() {

        val emptyView: StockEmptyView = contentView.findViewById(R.id.price_statistics_detail_empty_view)
        emptyView.setEmptyDataText("暂不支持该品类数据")
        smartRefreshLayout = contentView.findViewById(R.id.smart_refresh_layout)
        // Only chartStock types 11 and 82 show the refresh layout; every other type, or a null
        // chartStock, shows the empty view instead.
        if ((chartStock != null && chartStock!!.type == 11) || (chartStock != null && chartStock!!.type == 82)) {
            emptyView.setVisibility(View.GONE)
            smartRefreshLayout.setVisibility(View.VISIBLE)
        } else {
            emptyView.setVisibility(View.VISIBLE)
            smartRefreshLayout.setVisibility(View.GONE)
        }

        this.pieChart = contentView?.findViewById(R.id.price_statistics_detail_pie_chart)
        this.buyText = contentView?.findViewById(R.id.price_statistics_detail_buy)
        this.sellText = contentView?.findViewById(R.id.price_statistics_detail_sell)
        this.flatText = contentView?.findViewById(R.id.price_statistics_detail_flat)
        this.volumeUnitText = contentView.findViewById(R.id.tv_volume_unit)
        recyclerView = contentView?.findViewById(R.id.price_statistics_list_detail)
        // Scrolling on this manager is turned on or off by updatePrivilegeState.
        layoutManager = ScrollVerticallyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.setAdapter(adapter)
        levelBackground = contentView?.findViewById(R.id.iv_level2_price_statistics_bg)

        openLevel2Layout = contentView?.findViewById(R.id.price_statistics_open_level2)
        // Pull-to-refresh starts a load. PricePointsCallback calls finishRefresh on both success
        // and error, so the indicator always closes.
        smartRefreshLayout?.setOnRefreshListener {
            loadPriceStatistics()
        }
    }

    /**
     * Shows the level-2 banner and animated background 270dp from the top. Each call sets the
     * click listener again and reloads the image.
     */
    private fun setupLevel2Banner() {
        val bgMargin = DisplayUtils.dipToPxFloat(270f).toInt()
        openLevel2Layout?.visibility = View.VISIBLE
        openLevel2Layout!!.setOnClickListener {

            // Banned users go to a fixed settings page; everyone else opens the entry URL that
            // StockDataUtils builds for this quote.
            if (UserPrivilegeManager.getInstance().isCnBanned) {
                DefaultUrlOpener.open(context!!, "https://broker.stockapp.example/activity/level/setting?action=hs_lv2")
            } else {
                val url = StockDataUtils.getL2AdEntry(quote, context).url
                DefaultUrlOpener.open(context!!, url)
            }

            // Reported on every click, whichever page was opened.
            val trackEvent = TrackEvent(1611, 5);
            EventFacade.report(trackEvent)
        }

        // The cast assumes the banner sits in a RelativeLayout. Assigning layoutParams back
        // applies the new margin.
        val banerLp: RelativeLayout.LayoutParams = openLevel2Layout?.layoutParams as RelativeLayout.LayoutParams
        banerLp.topMargin = bgMargin
        openLevel2Layout?.layoutParams = banerLp
        levelBackground?.visibility = View.VISIBLE

        levelBackground?.apply {
            // 代码动态设置图片比例
            setTransformer(SizedTransformer(0, 0))
            setAutoPlay(true)
            setListener(ImageSizeListener(this, this@StockPriceStatisticsFragment))
            // The night-mode check picks which string resource supplies the image URL.
            setImageUrl(ResourceUtil.getString(
                    if (ThemeManager.getInstance().isNightModeLegacy(this@StockPriceStatisticsFragment.context)) R.string.price_statistics_gif_night_url
                    else R.string.price_statistics_gif_url
            ))
        }

        // The background gets the same top margin as the banner, so the two line up.
        val imageLp: RelativeLayout.LayoutParams = levelBackground?.layoutParams as RelativeLayout.LayoutParams
        imageLp.topMargin = bgMargin
        levelBackground?.layoutParams = imageLp
    }

    /**
     * Only the throttle stops here. The periodic load and the EventBus registration continue until
     * updateVisibility or onDestroy stops them.
     */
    override fun onPause() {
        super.onPause()
        pause()
    }

    fun pause() {
        throttle.stop();
    }

    /**
     * Params are set before start so the throttle runs with the current quote.
     */
    fun resume() {
        subscribeStatistics();
        throttle.start();
    }

    private fun subscribeStatistics() {
        throttle.setParams(QuoteRequestParams(quote, 5));
    }

    /**
     * Privileged users get no banner and a scrollable list. Otherwise the list is locked and the
     * banner appears only with more than 8 rows: 9 rows show it, 8 do not.
     */
    fun updatePrivilegeState() {
        val hasLevel2 = UserPrivilegeManager.getInstance().isPrivileged()
        if (hasLevel2) {
            openLevel2Layout?.visibility = View.GONE
            levelBackground?.setVisibility(View.GONE)
            layoutManager?.setScrollEnabled(true)
        } else {
            // itemCount is 0 while chartStock or the data is null, so no banner appears before
            // data arrives.
            if (adapter.itemCount > 8) {
                setupLevel2Banner()
            }
            layoutManager?.setScrollEnabled(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true;
        updateVisibility();
    }

    /**
     * This hint can arrive before onViewCreated. In that case updateVisibility takes the stop
     * branch, and onViewCreated starts the work later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        isUserVisible = isVisibleToUser;
        updateVisibility();
    }

    /**
     * Both visible branches start the refresh and request a privilege refresh; the first one also
     * clears firstLoad. Each visible call restarts the schedule from zero, because
     * startScheduledRefresh stops first.
     */
    private fun updateVisibility() {
        if (viewCreated && isUserVisible && firstLoad) {
            firstLoad = false
            startScheduledRefresh()
            UserPrivilegeManager.getInstance().refreshPrivileges();
        } else if (viewCreated && isUserVisible) {
            startScheduledRefresh()
            UserPrivilegeManager.getInstance().refreshPrivileges();
        } else {
            stopScheduledRefresh()
        }
    }

    /**
     * Unregistering first leaves exactly one registration, however many times this is called.
     */
    private fun registerEventBus() {
        unregisterEventBus()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Delivered on the main thread, so views can be updated here. The banner state is
     * re-evaluated, then a new load runs so the row limit matches the new privilege.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePricilegeUpdate(update: UserPrivilegeManager.PrivilegeChangedEvent) {
        updatePrivilegeState()
        loadPriceStatistics()
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun loadPriceStatistics() {
        // Loads only when chartStock exists and its type supports price statistics; otherwise
        // nothing is requested and the refresh indicator is not finished here.
        chartStock?.takeIf { StockUtils.supportsPriceStatistics(it.type) }?.let { stock ->
            val params = hashMapOf(
                    "symbol" to stock.symbol,
                    "page" to "1",
                    "limit" to if (UserPrivilegeManager.getInstance().isPrivileged()) "500" else "9"
            )
            // The symbol is passed as the callback tag, and onSuccess compares it against the
            // stock before applying data.
            dataRequester.fetchPricePoints(params, PricePointsCallback(stock, stock.symbol, this))
        }
    }

    /**
     * The text fields need buyActive, sellActive and flat to be non-null, whereas buildPieEntries
     * reads a null as 0.
     */
    private fun bindStatistics(statistics: PricePointsModel) {
        chartStock?.let { stock ->
            pieChart?.setChartData(buildPieEntries(statistics))
            volumeUnitText?.text = "成交量(${ChartUtils.getVolumeUnit(stock.type)})"
            buyText!!.text = ChartUtils.formatVolume(stock, statistics.buyActive!!) + ChartUtils.getVolumeUnit(stock.type)
            buyText!!.setTextColor(PrivilegeConfig.getInstance().resolveCode(1.0))

            val s = ChartUtils.formatVolume(stock, statistics.sellActive!!) + ChartUtils.getVolumeUnit(stock.type)
            sellText!!.text = s
            sellText!!.setTextColor(PrivilegeConfig.getInstance().resolveCode(-1.0))

            val s1 = ChartUtils.formatVolume(stock, statistics.flat!!) + ChartUtils.getVolumeUnit(stock.type)
            flatText!!.text = s1
            flatText!!.setTextColor(PrivilegeConfig.getInstance().resolveCode(0.0))
        }
    }

    /**
     * Ratios are fractions of the total, in buy, flat, sell order. With buy 600, sell 300 and flat
     * 100, the slices are 0.6, 0.1 and 0.3. A zero total gives three zero slices and so avoids
     * dividing by zero.
     */
    private fun buildPieEntries(statistics: PricePointsModel): List<PieChart.Slice> {
        val results = ArrayList<PieChart.Slice>()
        val buy = statistics.buyActive ?: 0.0
        val sell = statistics.sellActive ?: 0.0
        val flat = statistics.flat ?: 0.0
        val sum = buy + sell + flat

        if (sum == 0.0) {
            results.add(createPieEntry(colorProvider.resolveCode(0.0), 0.0));
            results.add(createPieEntry(colorProvider.resolveCode(0.0), 0.0));
            results.add(createPieEntry(colorProvider.resolveCode(0.0), 0.0));
        } else {
            results.add(createPieEntry(colorProvider.resolveCode(1.0), buy * 1.0 / sum));
            results.add(createPieEntry(colorProvider.resolveCode(0.0), flat * 1.0 / sum));
            results.add(createPieEntry(colorProvider.resolveCode(-1.0), sell * 1.0 / sum));
        }

        return results
    }

    private fun createPieEntry(color: Int, value: Double): PieChart.Slice {
        val pieSlice = PieChart.Slice();
        pieSlice.color = color;
        pieSlice.ratio = value;
        return pieSlice;
    }

    /**
     * Stops any running schedule, restarts the throttle with fresh params, registers for privilege
     * events, then schedules a load every refreshIntervalSeconds on the IO worker.
     */
    private fun startScheduledRefresh() {
        stopScheduledRefresh()

        pause()
        resume()

        registerEventBus()
        refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(Action0 {
            if (StockUtils.shouldAutoRefresh()) {
                loadPriceStatistics()
            }
        }, refreshIntervalSeconds.toLong(), refreshIntervalSeconds.toLong(), TimeUnit.SECONDS)
    }

    /**
     * Can run repeatedly: the unsubscribe is null-safe and unregistering checks registration
     * first.
     */
    private fun stopScheduledRefresh() {
        refreshSubscription?.unsubscribe()

        pause()

        unregisterEventBus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared before unbinding, so a bind is never released twice.
        if (serviceBound) {
            serviceBound = false
            context?.unbindService(serviceConnection)
        }
        stopScheduledRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A nested class that keeps an explicit fragment reference. Rows are applied only when the
     * response is non-null and the callback's tag equals the stock symbol.
     */
    private class PricePointsCallback(private val stock: ChartStock, tag: String?, private val fragment: StockPriceStatisticsFragment) : ChartCallback<PricePointsModel?>(tag) {
        override fun onSuccess(statistics: PricePointsModel?) {
            fragment.smartRefreshLayout?.finishRefresh()
            if (statistics != null && tag == stock.symbol) {
                fragment.bindStatistics(statistics)
                fragment.adapter.setData(statistics.priceStatistics, statistics)
                // Uses the same more-than-8 rule as updatePrivilegeState, but counts the response
                // rows.
                if (statistics.priceStatistics.size > 8 && !UserPrivilegeManager.getInstance().isPrivileged()) {
                    fragment.setupLevel2Banner()
                }
            }
        }

        override fun onError(e: Exception?) {
            fragment.smartRefreshLayout?.finishRefresh()
        }

    }

    /**
     * Looks up the row views once. The medium typeface is stored in TypefaceUtil first and then
     * applied to the price and amount paints.
     */
    class PriceStatisticsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val context: Context = itemView.context as Context
        val priceText: DINAutoResizeTextView? = itemView.findViewById(R.id.price_statistics_price_detail)
        val stateLine: StateLineView? = itemView.findViewById(R.id.price_statistics_state_line_view_detail)
        val amountText: DINAutoResizeTextView? = itemView.findViewById(R.id.price_statistics_amount_detail)
        val percentText: DINAutoResizeTextView? = itemView.findViewById(R.id.price_statistics_percent_detail)

        init {
            TypefaceUtil.setTypeface(FontManager.getMediumTypeface(context))
            TypefaceUtil.applyToPaint(priceText?.paint)
            TypefaceUtil.applyToPaint(amountText?.paint)
        }
    }

    /**
     * Sizes the banner image to full screen width while keeping its aspect ratio. For example, a
     * 1080px screen and a 750x400 image give a height of 1080*400/750 = 576 (integer division).
     * Both dimensions must be non-null.
     */
    private class ImageSizeListener(private val view: NetImageView, private val fragment: StockPriceStatisticsFragment) : NetImageView.LoadListener {

        override fun onLoaded(imageWidth: Int?, imageHeight: Int?, flag: Boolean) {
            val lp = view.layoutParams
            val width = DisplayUtils.getScreenWidthCompat(fragment.context)
            lp.height = width * imageHeight!! / imageWidth!!
        }

        override fun onFailed(e: Throwable?) {
            LogManager.instance.error(e)
        }
    }

    /**
     * Bar widths are scaled against the first row's total volume, measured once that row's bar has
     * a width.
     */
    inner class PriceStatisticsAdapter : RecyclerView.Adapter<PriceStatisticsViewHolder>() {

        private var data: List<PricePointsModel.EntryData>? = null
        private var statistics: PricePointsModel? = null;
        /**
         * Pixel width of the first row's bar, 0 until postLineUpdate measures it.
         */
        private var lineWidth = 0;
        /**
         * The volume that maps to lineWidth pixels: the first row's total.
         */
        private var totalLineWidth = 0.0;
        /**
         * Narrowest bar width in pixels, so small rows stay visible.
         */
        private val sharesStockMinLineWidth = DisplayUtils.dipToPxInt(10f);

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PriceStatisticsViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.price_statistic_list_item_detail, viewGroup, false)
            return PriceStatisticsViewHolder(view)
        }

        override fun getItemCount(): Int {
            return if (chartStock == null || data == null) 0 else data!!.size
        }

        override fun onBindViewHolder(holder: PriceStatisticsViewHolder, position: Int) {
            val pricePoint = data!![position]

            if (holder.priceText != null) {
                // Formats with the stock's tick size; each row must have a price.
                holder.priceText.text = ChartUtils.formatPrice(chartStock!!.tickSize, pricePoint.price!!)
            }

            val buyVolume = pricePoint.buyVolume ?: 0.0
            val sellVolume = pricePoint.sellVolume ?: 0.0
            val flatVolume = pricePoint.flatVolume ?: 0.0
            val totalVolume = buyVolume + sellVolume + flatVolume

            statistics?.let { statistics: PricePointsModel ->
                val percent = statistics.volume?.takeIf { it != 0.0 }?.let { (totalVolume * 10000) / it / 100 }
                if (percent == null) {
                    holder.percentText?.text = "--"
                } else {
                    holder.percentText?.text = TextFormatter.formatPercentOrDash(percent, 2)
                }
            }

            holder.amountText?.text = ChartUtils.formatAmount(chartStock, totalVolume) + ""
            // Whole-number percentages in buy, flat, sell order, truncated. For example, 1, 1 and
            // 1 give 33, 33 and 33, which sum to 99. A zero total gives zeros.
            val list = ArrayList<Int>()
            if (totalVolume == 0.0) {
                list.add(0)
                list.add(0)
                list.add(0)
            } else {
                list.add((buyVolume * 100 / totalVolume).toInt())
                list.add((flatVolume * 100 / totalVolume).toInt())
                list.add((sellVolume * 100 / totalVolume).toInt())
            }

            if (lineWidth != 0) {
                // Row width is proportional to volume. With lineWidth 600px and a first-row total
                // of 2000, a row of 500 gets 150px, raised to the minimum if smaller.
                var w = (lineWidth * totalVolume / totalLineWidth).toInt()
                if (w < sharesStockMinLineWidth) {
                    w = sharesStockMinLineWidth
                }
                holder.stateLine?.layoutParams?.width = w
            }

            // The colours from buildLineColors follow the same buy, flat, sell order as the
            // percentages.
            holder.stateLine!!.builder
                    .setHeight(com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(context, 4f))
                    .setArcWidth(com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(context, 2f))
                    .setGap(-com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(context, 2f))
                    .setCornerRadius(com.sollenex.android.stockchart.util.DisplayUtils.dpToPx(context, 4f))
                    .setData(list, buildLineColors())
                    .apply()

            // The first time row 0 binds, before any width is known, it triggers the measurement.
            if (position == 0 && lineWidth == 0) {
                postLineUpdate(holder.stateLine!!, totalVolume);
            }
        }

        /**
         * Buy colour, fixed grey for flat, then sell colour. context!! is the fragment's context.
         */
        private fun buildLineColors(): List<Int> {
            val colorProvider = PrivilegeConfig.getInstance()
            val lineColors = ArrayList<Int>()
            lineColors.add(colorProvider.resolveCode(1.0))
            lineColors.add(ContextCompat.getColor(context!!, com.sollenex.android.stockchart.R.color.color_888888))
            lineColors.add(colorProvider.resolveCode(-1.0))
            return lineColors
        }

        /**
         * Posts again until the bar has been laid out with a non-zero width. It then stores that
         * width and row 0's volume and redraws every row.
         */
        private fun postLineUpdate(stateLine: StateLineView, totalVolume: Double) {
            stateLine.post(Runnable {
                this.lineWidth = stateLine.width;
                if (this.lineWidth == 0) {
                    postLineUpdate(stateLine, totalVolume);
                } else {
                    this.totalLineWidth = totalVolume;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Replaces the rows and the totals used for percentages, rescales the bars to the new
         * first row once the width is known, then redraws every row.
         */
        fun setData(data: List<PricePointsModel.EntryData>?, statistics: PricePointsModel) {
            this.data = data
            this.statistics = statistics;
            // Before measurement, postLineUpdate sets the scale instead. For example, a new first
            // row with buy 10, sell 5 and null flat gives a scale volume of 15.
            if (lineWidth != 0) {
                data?.firstOrNull()?.let {
                    totalLineWidth = (it.buyVolume ?: 0.0) + (it.sellVolume ?: 0.0) + (it.flatVolume ?: 0.0)
                }
            }
            notifyDataSetChanged()
        }
    }

    companion object Factory {
        private const val ARG_QUOTE = "quote"

        /**
         * Stores the quote under ARG_QUOTE, which onCreate reads back.
         */
        fun newInstance(quote: StockQuote?): StockPriceStatisticsFragment {
            val fragment = StockPriceStatisticsFragment()
            val args = Bundle()
            args.putParcelable(ARG_QUOTE, quote)
            fragment.arguments = args
            return fragment
        }
    }
}
