/*
 * Shows trade statistics by price level for one stock: a pie chart and three amount labels for
 * active buy, sell and flat volume, plus a list of up to six price rows, each with a split bar.
 * onViewCreated and setUserVisibleHint both lead to refreshIfVisible, which loads data and starts
 * a 3-second periodic reload only when the view exists and the page is visible; otherwise it stops
 * the reload. Each response passes through PricePointsCallback into updateStatistics and the
 * adapter's setData. The adapter sizes its bars against the first row's volume, and it first
 * measures the laid-out bar width with a runnable that posts itself again until the width is
 * known.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.commonui.view.StateLineView
import com.sollenex.android.commonui.widget.DINAutoResizeTextView
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.stockchart.api.ChartCallback
import com.sollenex.android.stockchart.api.ChartEventListener
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.PricePointsModel
import com.sollenex.android.stockchart.model.PricePointsModel.EntryData
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.util.DisplayUtils
import com.sollenex.android.stockchart.view.PieChart
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
import com.sollenex.android.stockmodule.stockdetail.Level2PanKouHistoryActivity
import com.sollenex.android.stockmodule.stockdetail.view.AutoCalculateHeightViewPager
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.functions.Action0

class PriceStatisticsFragment : ThemedBaseFragment() {

    private var pieChart: PieChart? = null
    private var buyText: DINAutoResizeTextView? = null
    private var sellText: DINAutoResizeTextView? = null
    private var flatText: DINAutoResizeTextView? = null
    private var listView: RecyclerView? = null
    private var askForMoreView: TextView? = null
    /**
     * Page index read from the arguments, used only when registering the content view with the
     * view pager.
     */
    private var position: Int = 0
    private var stock: StockQuote? = null

    private var accountManager = PrivilegeConfig.getInstance()!!

    /**
     * Loader that sends the price-points requests; each response comes back through a
     * PricePointsCallback.
     */
    private var pricePointsLoader = ChartEventListener(this)
    private var chartStock: ChartStock? = null

    private var subscription: Subscription? = null

    /**
     * Refreshing needs both flags set to true: onViewCreated sets this one and setUserVisibleHint
     * sets pageVisible, and they may arrive in either order.
     */
    private var viewCreated: Boolean = false
    private var pageVisible: Boolean = false

    private var firstLoad = true
    /**
     * Used as both the initial delay and the period of the auto-refresh, so the first scheduled
     * reload comes 3 seconds after start.
     */
    private val refreshIntervalSeconds = 3

    /**
     * Must be set before onCreateView runs for the page to be registered; if it is null, the
     * addPageView call is skipped.
     */
    private var viewPager: AutoCalculateHeightViewPager? = null

    fun setViewPager(viewPager: AutoCalculateHeightViewPager) {
        this.viewPager = viewPager
    }

    private val adapter = StatisticsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the arguments bundle that newInstance builds; a fragment created without arguments
        // throws here.
        val args = arguments!!
        position = args.getInt("args_position")
        stock = args.getParcelable("args_stock")
        // A null result leads to the empty view in initViews and blocks every request in
        // requestPricePoints.
        chartStock = StockDataUtils.toChartStock(stock)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // contentView is kept across view recreation, so inflating, initViews and page
        // registration happen once per fragment instance.
        if (contentView == null) {
            contentView = themedInflater.inflate(
                R.layout.fragment_price_statistics,
                container,
                false
            )
            initViews()
            viewPager?.addPageView(contentView, position)
        }
        return contentView
    }

    private fun initViews() {
        val emptyView = contentView!!.findViewById<StockEmptyView>(
            R.id.price_statistics_empty_view
        )
        // Message shown by the empty view when the stock's type is not supported.
        emptyView!!.setEmptyDataText("暂不支持该品类数据")
        val layout = contentView!!.findViewById<LinearLayout>(
            R.id.price_statistics_layout
        )
        // Price statistics are only shown for these two stock types
        if (chartStock == null ||
            11 != chartStock!!.type &&
            82 != chartStock!!.type
        ) {
            // For example, type 11 or 82 shows the statistics layout, while a null chartStock or
            // any other type shows only the empty view.
            emptyView!!.visibility = View.VISIBLE
            layout!!.visibility = View.GONE
        } else {
            emptyView!!.visibility = View.GONE
            layout!!.visibility = View.VISIBLE
        }
        pieChart = contentView?.findViewById(R.id.price_statistics_pie_chart)
        buyText = contentView?.findViewById(R.id.price_statistics_buy)
        sellText = contentView?.findViewById(R.id.price_statistics_sell)
        flatText = contentView?.findViewById(R.id.price_statistics_flat)
        listView = contentView?.findViewById(R.id.price_statistics_list)
        listView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listView?.adapter = adapter
        askForMoreView = contentView?.findViewById(R.id.ask_for_more)
        // The button opens the history screen for this stock, passing the fixed position 3.
        askForMoreView?.setOnClickListener {
            Level2PanKouHistoryActivity.startAtPosition(context, stock, 3)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the page is already visible, this triggers the first load and starts the timer.
        viewCreated = true
        refreshIfVisible()
    }

    private fun requestPricePoints() {
        // Sends nothing when chartStock is null or its type is not supported, so the views keep
        // whatever they last showed.
        if (chartStock != null && StockUtils.isPricePointsSupported(chartStock!!.type)) {
            val params = HashMap<String, String>().apply {
                put("symbol", chartStock!!.symbol)
                put("page", "1")
                // Asks for the first page of up to 9 rows; the adapter shows at most 6 of them.
                put("limit", "9")
            }
            // The symbol is passed as the callback tag so that onSuccess can check the response
            // belongs to this stock.
            pricePointsLoader.fetchPricePoints(
                params,
                PricePointsCallback(chartStock!!, chartStock!!.symbol, this)
            )
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A repeated hint with the same value returns early, so the timer is not restarted
        // needlessly.
        if (pageVisible == isVisibleToUser) return
        pageVisible = isVisibleToUser
        refreshIfVisible()
    }

    private fun refreshIfVisible() {
        // Both branches do the same thing: reload now and restart the timer. Losing visibility or
        // lacking a view stops the timer.
        if (viewCreated && pageVisible) {
            if (firstLoad) {
                firstLoad = false
                requestPricePoints()
                startAutoRefresh()
            } else {
                requestPricePoints()
                startAutoRefresh()
            }
        } else {
            stopAutoRefresh()
        }
    }

    private fun updateStatistics(pricePointsModel: PricePointsModel) {
        if (chartStock == null) return
        // Pie slice order is buy, flat, sell; see buildPieData.
        pieChart?.setChartData(buildPieData(pricePointsModel))

        buyText!!.text = ChartUtils.formatAmount(
            chartStock,
            pricePointsModel.buyActive
        ) + ChartUtils.getVolumeUnit(chartStock!!.type)
        // The text colors come from resolveCode with a positive, negative or zero value, matching
        // the buy, sell and flat slice colors.
        buyText!!.setTextColor(PrivilegeConfig.getInstance().resolveCode(1.0))

        sellText!!.text = ChartUtils.formatAmount(
            chartStock,
            pricePointsModel.sellActive
        ) + ChartUtils.getVolumeUnit(chartStock!!.type)
        sellText!!.setTextColor(PrivilegeConfig.getInstance().resolveCode(-1.0))

        flatText!!.text = ChartUtils.formatAmount(
            chartStock,
            pricePointsModel.flat
        ) + ChartUtils.getVolumeUnit(chartStock!!.type)
        flatText!!.setTextColor(PrivilegeConfig.getInstance().resolveCode(0.0))
    }

    private fun startAutoRefresh() {
        // Cancels any earlier schedule first, so repeated calls leave just one periodic task
        // running.
        stopAutoRefresh()

        // Runs on the IO worker thread. Each tick sends a request only while the market is open,
        // so a closed market stops reloads without cancelling the schedule.
        subscription = ThreadPools.ioWorker.schedulePeriodically(Action0 {
            if (StockUtils.isMarketOpen()) {
                requestPricePoints()
            }
        }, refreshIntervalSeconds.toLong(), refreshIntervalSeconds.toLong(), TimeUnit.SECONDS)
    }

    private fun stopAutoRefresh() {
        // Cancels the current periodic task if one exists; the field keeps its reference.
        subscription?.unsubscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ensures the periodic task does not keep requesting after the fragment is destroyed.
        stopAutoRefresh()
    }

    /**
     * Carries the stock and the fragment so that a response can update the right screen.
     */
    class PricePointsCallback(
        private val stock: ChartStock,
        tag: String?,
        private val fragment: PriceStatisticsFragment
    ) : ChartCallback<PricePointsModel>(tag) {

        override fun onSuccess(pricePointsModel: PricePointsModel?) {
            // Ignore responses that belong to another symbol
            if (pricePointsModel != null && tag == stock.symbol) {
                fragment.updateStatistics(pricePointsModel)
                fragment.adapter.setData(pricePointsModel.priceStatistics, pricePointsModel)
            }
        }

        /**
         * Errors are dropped; the last shown data stays on screen until a later request succeeds.
         */
        override fun onError(e: Exception?) {}
    }

    /**
     * Null amounts count as 0. Example: buy 60, sell 30, flat 10 give a sum of 100 and ratios 0.6,
     * 0.1 and 0.3 in the order buy, flat, sell. A zero sum gives three zero ratios instead of
     * dividing by zero.
     */
    private fun buildPieData(pricePointsModel: PricePointsModel): List<PieChart.Slice> {
        val result = ArrayList<PieChart.Slice>()
        val buyActive = pricePointsModel.buyActive ?: 0.0
        val sellActive = pricePointsModel.sellActive ?: 0.0
        val flat = pricePointsModel.flat ?: 0.0
        val sum = buyActive + sellActive + flat
        result.add(createPieEntry(PrivilegeConfig.getInstance().resolveCode(1.0), if (sum == 0.0) 0.0 else buyActive * 1.0 / sum))
        result.add(createPieEntry(PrivilegeConfig.getInstance().resolveCode(0.0), if (sum == 0.0) 0.0 else flat * 1.0 / sum))
        result.add(createPieEntry(PrivilegeConfig.getInstance().resolveCode(-1.0), if (sum != 0.0) sellActive * 1.0 / sum else 0.0))
        return result
    }

    private fun createPieEntry(color: Int, ratio: Double): PieChart.Slice {
        val pieEntry = PieChart.Slice()
        pieEntry.color = color
        pieEntry.ratio = ratio
        return pieEntry
    }

    companion object {

        /**
         * The keys written here must match those read in onCreate.
         */
        fun newInstance(position: Int, stock: StockQuote): PriceStatisticsFragment {
            val args = Bundle()
            args.putInt("args_position", position)
            args.putParcelable("args_stock", stock)

            val fragment = PriceStatisticsFragment()
            fragment.arguments = args

            return fragment
        }
    }

    inner class StatisticsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Rows from the latest response; null until setData runs, which keeps getItemCount at 0.
         */
        private var entries: List<EntryData>? = null
        private var model: PricePointsModel? = null
        /**
         * Measured pixel width of the first row's bar. It stays 0 until BarDrawRunnable reads a
         * non-zero width, and while it is 0 the bar widths are not set.
         */
        private var maxVolume = 0
        /**
         * Volume that maps to the full bar width, set to the first row's total volume.
         */
        private var scale = 0.0
        private var itemTypeItem = 0
        private val itemTypeHeader = 1
        /**
         * Lower limit for a bar, 10dp converted to pixels, so small rows stay visible.
         */
        private val minBarWidth = com.sollenex.android.commonui.theme2.DisplayUtils.dipToPxInt(10f)

        fun setData(entries: List<EntryData>?, pricePointsModel: PricePointsModel) {
            this.entries = entries
            this.model = pricePointsModel
            val first = entries?.firstOrNull()
            if (first != null) {
                // Only a non-empty list updates scale; an empty or null list keeps the previous
                // value.
                scale = (first.buyVolume ?: 0.0) + (first.sellVolume ?: 0.0) + (first.flatVolume ?: 0.0)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): StatisticsViewHolder {
            if (viewType == itemTypeHeader) {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.price_statistic_list_header, parent, false
                )
                return StatisticsViewHolder(view, true)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.price_statistic_list_item, parent, false
                )
                return StatisticsViewHolder(view)
            }
        }

        /**
         * Returns one header plus at most six rows. For example, 9 entries give 7, 3 entries give
         * 4, and null entries or a null chartStock give 0.
         */
        override fun getItemCount(): Int {
            return if (chartStock == null || entries == null) {
                0
            } else if (entries!!.size > 6) {
                7
            } else {
                entries!!.size + 1
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is always the header, so item positions are shifted by one against
            // entries.
            return if (position == 0) {
                itemTypeHeader
            } else {
                itemTypeItem
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as StatisticsViewHolder
            bindHolder(viewHolder, position)
        }

        fun bindHolder(holder: StatisticsViewHolder, position: Int) {
            if (getItemViewType(position) == itemTypeItem) {
                // Holders without a bar view are left unbound.
                if (holder.stateLine == null) {
                    return
                }
                // Position minus one gives the entry index, so position 1 binds entries[0].
                bindEntry(holder, position - 1, entries!![position - 1], chartStock, model)
            } else {
                holder.bindVolume(chartStock)
            }
        }

        fun bindEntry(
            holder: StatisticsViewHolder,
            i: Int,
            entry: EntryData,
            chartStock: ChartStock?,
            model: PricePointsModel?
        ) {
            if (holder.priceView != null) {
                // The price is formatted with the stock's tick size.
                holder.priceView!!.text = ChartUtils.formatPrice(chartStock!!.tickSize, entry.price)
            }
            // Missing volumes count as 0 in the row total.
            val totalVolume = (entry.buyVolume ?: 0.0) + (entry.sellVolume ?:
            0.0) + (entry.flatVolume ?: 0.0)
            if (model != null) {
                val percent: Double?
                if (model.volume == null || model.volume == 0.0) {
                    percent = null
                } else {
                    // This is the row's share of the total volume in percent. For example, 250 of
                    // 1000 gives 250*10000/1000/100 = 25.0.
                    percent = totalVolume * 10000 / model.volume / 100
                }
                if (percent == null) {
                    holder.percentView?.text = "--"
                } else {
                    holder.percentView?.text = TextFormatter.formatPercentOrDash(percent, 2)
                }
            }
            // The amount column shows the row's total volume, formatted for this stock.
            holder.amountView?.text = ChartUtils.formatVolume(chartStock, totalVolume)

            val data = ArrayList<Int>()
            // A zero total gives three empty segments instead of dividing by zero.
            if (totalVolume == 0.0) {
                data.add(0)
                data.add(0)
                data.add(0)
            } else {
                // Truncates to whole percents in the order buy, flat, sell, matching
                // buildBarColors. For example, three equal volumes give 33, 33, 33.
                data.add(((entry.buyVolume ?: 0.0) * 100 / totalVolume).toInt())
                data.add(((entry.flatVolume ?: 0.0) * 100 / totalVolume).toInt())
                data.add(((entry.sellVolume ?: 0.0) * 100 / totalVolume).toInt())
            }
            // Bar length is proportional to the first row's volume, with a minimum width
            if (maxVolume != 0) {
                // Example: a 300 px first bar, scale 1000 and a row total of 500 give 150 px. The
                // first row always gets the full measured width, and anything narrower than
                // minBarWidth is raised to it.
                var barWidth = (maxVolume * totalVolume / scale).toInt()
                if (barWidth < minBarWidth) {
                    barWidth = minBarWidth
                }
                holder.stateLine?.layoutParams?.width = barWidth
            }
            // Sets 4dp height, 2dp arcs, a -2dp gap and a 4dp corner radius, then applies the
            // segment data and colors.
            holder.stateLine!!.builder.setHeight(DisplayUtils.dpToPx(context, 4f))
                .setArcWidth(DisplayUtils.dpToPx(context, 2f))
                .setGap(-DisplayUtils.dpToPx(context, 2f))
                .setCornerRadius(DisplayUtils.dpToPx(context, 4f))
                .setData(data, buildBarColors())
                .apply()

            // Only the first row triggers width measurement, and only before a width is known, so
            // later rebinds do not post again.
            if (i == 0 && maxVolume == 0) {
                startBarAnimation(holder.stateLine!!, totalVolume)
            }
        }

        private fun startBarAnimation(view: StateLineView, scale: Double) {
            // Posting defers the read until after the bar has been laid out.
            view.post(BarDrawRunnable(view, scale))
        }

        /**
         * Colors in the order positive, grey, negative, matching the buy, flat, sell segments.
         */
        private fun buildBarColors(): List<Int> {
            val manager = PrivilegeConfig.getInstance()
            val result = ArrayList<Int>()
            result.add(manager.resolveCode(1.0))
            result.add(
                ContextCompat.getColor(context!!, com.sollenex.android.stockchart.R.color.color_888888)
            )
            result.add(manager.resolveCode(-1.0))
            return result
        }

        // Re-posts itself until the bar has been laid out and its width is known
        inner class BarDrawRunnable(
            private val barView: StateLineView,
            private val targetScale: Double
        ) : Runnable {
            override fun run() {
                // Stores the current width. A zero width means layout has not happened yet, so the
                // check runs again on the next post.
                maxVolume = barView.width
                if (maxVolume == 0) {
                    startBarAnimation(barView, targetScale)
                } else {
                    // Once the width is known, it stores the first row's volume as scale and
                    // rebinds every row so the widths apply.
                    scale = targetScale
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * One class serves both row kinds: headers only look up the volume-unit view, items look up
     * the price, bar, amount and percent views.
     */
    class StatisticsViewHolder(
        itemView: View,
        private val isHeader: Boolean = false
    ) : RecyclerView.ViewHolder(itemView) {
        var priceView: DINAutoResizeTextView? = null
            private set
        var stateLine: StateLineView? = null
            private set
        var amountView: DINAutoResizeTextView? = null
            private set
        var percentView: DINAutoResizeTextView? = null
            private set
        private var volumeView: TextView? = null
        private val context: Context = itemView.context

        init {
            if (!isHeader) {
                priceView = itemView.findViewById(R.id.price_statistics_price)
                stateLine = itemView.findViewById(R.id.price_statistics_state_line_view)
                amountView = itemView.findViewById(R.id.price_statistics_amount)
                percentView = itemView.findViewById(R.id.price_statistics_percent)
            } else {
                volumeView = itemView.findViewById(R.id.tv_volume_unit)
            }
        }

        /**
         * Does nothing for item holders. For the header, it shows the fixed label text followed by
         * the stock's volume unit in parentheses.
         */
        fun bindVolume(chartStock: ChartStock?) {
            if (isHeader && volumeView != null) {
                volumeView!!.text = "成交量(${ChartUtils.getVolumeUnit(chartStock!!.type)})"
            }
        }
    }
}
