/*
 * Shows a scrolling list of individual trades (time, price, volume) for one stock and keeps it
 * current while the page is shown. Arguments are read when the view is created, and the list is
 * set up only if a quote is present. A bound service's payload is handed to the shared
 * HeartbeatController, which lifecycle and visibility callbacks start and stop. Updates arrive as
 * sticky EventBus events, filtered by symbol, that replace, append or prepend rows. Load-more
 * pages use the oldest row's timestamp as the cursor, and a privilege-change subscription re-runs
 * the banner setup.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.image.SizedTransformer
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.message.MessageBus
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.data.StockItemLoader
import com.sollenex.android.stockmodule.stockdetail.view.StockItemAnimator
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.NumberFormatUtils
import com.sollenex.privilege.model.UserPrivilegeManager
import com.sollenex.gear.common.PayloadBinder
import com.sollenex.gear.util.DateUtil
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.HeartbeatController
import com.sollenex.temp.stock.IMessageService
import com.sollenex.temp.stock.QuoteRequestParams
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.TradeDetailLoader
import com.sollenex.temp.stock.TradeTick
import com.sollenex.temp.stock.tradedata.QuoteUpdateConfig

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.roundToInt

/**
 * Level-2 tick-by-tick trade list (逐笔成交).
 */
class Level2PankouZBCJFragment : AppBaseFragment() {

    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)

    private val smartRefreshLayout: SmartRefreshLayout by bindView(R.id.smart_refresh_layout)

    private val background: NetImageView by bindView(R.id.iv_level2_zhubi_bg)

    private val flZhubiDes: FrameLayout by bindView(R.id.fl_zhubi_des)

    private val tvOpenDes: TextView by bindView(R.id.tv_open_des)

    private var stockQuote: StockQuote? = null
    /**
     * Only the value 1 counts as not level-2 in requestDetailData; the banner needs exactly 2.
     * With no arguments bundle this becomes null, and null != 1 makes the request level-2.
     */
    private var level: Int? = 1
    private var pageId: Int? = null

    private lateinit var adapter: RecyclerAdapter
    /**
     * Shared by the start/stop lifecycle calls, requestDetailData (parameters) and the service
     * connection (message service), so all three feed the same controller.
     */
    private val timer = HeartbeatController(TradeDetailLoader(2000L))
    private val serviceConnection = PankouServiceConnection()
    /**
     * Set only after bindService is actually called, so onDestroyView unbinds just the connections
     * that were made.
     */
    private var serviceBound: Boolean = false
    private var messageService: IMessageService? = null
    /**
     * Written only by setUserVisibleHint; stays false until a hint arrives, so onResume keeps
     * updates stopped for a page never marked visible.
     */
    private var pageVisible: Boolean = false
    /**
     * Privilege-change subscription, disposed and nulled by disposeSubscription before
     * resubscribing and on view destruction.
     */
    private var subscription: Disposable? = null

    companion object {
        /**
         * The keys written here must match those read back in onCreateView.
         */
        fun newInstance(quote: StockQuote?, level: Int, pageId: Int): Level2PankouZBCJFragment {
            val fragment = Level2PankouZBCJFragment()
            val args = Bundle()
            args.putParcelable("quote", quote)
            args.putInt("level", level)
            args.putInt("pageId", pageId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments are re-read each time a view is created rather than once per fragment.
        stockQuote = arguments?.getParcelable<StockQuote>("quote")
        level = arguments?.getInt("level")
        pageId = arguments?.getInt("pageId")
        return inflater.inflate(R.layout.fragment_level2_zhubichengjiao, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a context and quote, the adapter and service binding are both skipped; event
        // registration below still happens.
        if (context != null && stockQuote != null) {
            setupRecyclerView()

            // A null launch intent means no binding, so serviceBound stays false.
            AppRouter.getLaunchIntent()?.let { intent ->
                requireActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                serviceBound = true
            }
        }

        subscribeToEvents()
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        context?.let {
            // Unbinding a connection that was never bound throws
            if (serviceBound) {
                requireContext().unbindService(serviceConnection)
                serviceBound = false
            }
        }
        // Pairs with the register call in onViewCreated, so each view lifetime registers exactly
        // once.
        EventBus.getDefault().unregister(this)
        disposeSubscription()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (pageVisible) {
            startUpdates()
        } else {
            stopUpdates()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        pageVisible = isVisibleToUser
        // Before resume this only records visibility; onResume then applies it.
        if (isResumed) {
            if (pageVisible) {
                startUpdates()
            } else {
                stopUpdates()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        stopUpdates()
    }

    fun startUpdates() {
        // Parameters are pushed before the timer starts.
        requestDetailData()
        timer.start()
    }

    fun stopUpdates() {
        timer.stop()
    }

    private fun requestDetailData() {
        // With no quote or pageId this returns without touching the timer, which keeps any
        // parameters set earlier.
        val stockQuote = this.stockQuote ?: return
        val pageId = this.pageId ?: return
        // For example, level 2 or 0 gives true and level 1 gives false.
        val isLevel2 = level != 1
        timer.setParams(QuoteRequestParams(stockQuote, pageId, isLevel2))
    }

    private fun setupRecyclerView() {
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh requests no data; it only closes the indicator after a 300 ms
                // delay.
                smartRefreshLayout.finishRefresh(300)
            }
        })

        // The quote is non-null here because this runs only after the check in onViewCreated.
        adapter = RecyclerAdapter(requireContext(), stockQuote!!)
        adapter.setHeaderView(layoutInflater.inflate(R.layout.view_line_tran, recyclerView, false))
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = StockItemAnimator()

        setupBanner()
    }

    private fun setupBanner() {
        // Runs again on every privilege change, so each branch sets visibility explicitly. The
        // banner shows only for level 2 when the user lacks the privilege.
        if (level == null || level != 2 || UserPrivilegeManager.getInstance().isPrivileged()) {
            flZhubiDes.visibility = View.GONE
            return
        }

        flZhubiDes.visibility = View.VISIBLE
        background.setTransformer(SizedTransformer(0, 0))
        background.setAutoPlay(true)

        // The animated background URL is chosen by night mode.
        val url = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
            R.string.specific_deal_gif_night_url
        } else {
            R.string.specific_deal_gif_url
        }
        background.load(ResourceUtil.getString(url))

        val hasPermission = UserPrivilegeManager.getInstance().isCnPermittedLegacy()
        // The label is changed only when permission is missing and is not restored on a later
        // re-run.
        if (!hasPermission) {
            tvOpenDes.text = "设置主设备"
        }

        // Permission is checked again at click time. Both branches open the same URL and differ
        // only in the tracking event reported.
        flZhubiDes.setOnClickListener {
            val permitted = UserPrivilegeManager.getInstance().isCnPermittedLegacy()
            if (!permitted) {
                val event = TrackEvent(1600, 53)
                event.addProperty("name", "去设置")
                event.addProperty("market", "hs")
                EventFacade.report(event)
                DefaultUrlOpener.open(requireContext(), "https://broker.example/activity/level/setting?from=zbcj&action=hs_lv2")
            } else {
                EventFacade.report(TrackEvent(1611, 1))
                DefaultUrlOpener.open(requireContext(), "https://broker.example/activity/level/setting?from=zbcj&action=hs_lv2")
            }
        }
    }

    /**
     * Because the event is sticky, one posted before registration is still delivered when this
     * fragment registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onDetailUpdate(event: QuoteUpdateConfig) {
        // Events for other symbols are ignored and stay sticky for their own subscriber.
        if (!TextUtils.equals(stockQuote?.symbol, event.code)) {
            return
        }

        // The matched event is removed so it is not redelivered on the next registration.
        EventBus.getDefault().removeStickyEvent(event)
        // Closes the indicator opened by loadMore, whichever branch below runs.
        smartRefreshLayout.finishLoadMore()

        val items = event.items.toList()

        try {
            // Three cases are handled: enabled and not flagged replaces the list, enabled and
            // flagged appends a page, and anything else inserts the first item at the top. An
            // empty list in the last case throws, and the throw is caught below.
            when {
                event.enabled && !event.flagged -> {
                    adapter.setNewData(items)
                }
                event.enabled && event.flagged -> {
                    adapter.addData(items)
                }
                else -> {
                    adapter.addData(0, items[0])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun subscribeToEvents() {
        // Dropping any earlier subscription first keeps repeated view creation from stacking
        // handlers.
        disposeSubscription()
        subscription = MessageBus.observe(UserPrivilegeManager.PrivilegeChangedEvent::class.java)
                .subscribe {
                    setupBanner()
                }
    }

    private fun disposeSubscription() {
        subscription?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        subscription = null
    }

    private inner class PankouServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder and its payload are cast directly; a different service type would throw
            // ClassCastException here.
            val sbiBinder = service as PayloadBinder<*>
            messageService = sbiBinder.payload as IMessageService
            messageService?.close()
            timer.bindConnection(messageService)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The controller is cleared together with the field so it no longer holds the lost
            // service.
            messageService = null
            timer.bindConnection(null)
        }
    }

    class RecyclerAdapter(context: Context, private val stockQuote: StockQuote)
        : BaseQuickAdapter<TradeTick, BaseViewHolder>(R.layout.item_level2_pankou_history) {

        private val chartColorUtil: ChartColorUtil = ChartColorUtil(context)

        /**
         * The cast holds because createBaseViewHolder always builds a PanKouHolder.
         */
        override fun convert(helper: BaseViewHolder, item: TradeTick) {
            bindHolder(helper as PanKouHolder, item)
        }

        override fun createBaseViewHolder(view: View): BaseViewHolder {
            return createHolder(view)
        }

        protected fun createHolder(convertView: View): PanKouHolder {
            return PanKouHolder(convertView)
        }

        protected fun bindHolder(holder: PanKouHolder?, item: TradeTick?) {
            holder ?: return
            // A null item shows placeholder dashes and a neutral zero colour.
            item ?: return run {
                holder.timeView?.text = "--"
                holder.priceView?.text = "--"
                holder.priceView?.setTextColor(chartColorUtil.colorForValue(0.0))
                holder.numView?.text = "--"
                holder.colorValue = 0
            }
            holder.timeView?.text = DateUtil.formatTime(item.timestamp.toLong())
            holder.priceView?.setText(NumberFormatUtils.formatNumber(item.price))
            // Colour follows the change from the previous close; price 10.5 against lastClose 10.0
            // gives 0.5.
            holder.priceView?.setTextColor(chartColorUtil.colorForValue(item.price - stockQuote.lastClose))
            holder.numView?.text = ChartUtils.formatVolume(toLots(item.volume.toFloat(), stockQuote))
            // Volume colour and the stored colorValue both come from the trade's side, not its
            // price.
            holder.numView?.setTextColor(chartColorUtil.colorForValue(item.side.toDouble()))
            holder.colorValue = chartColorUtil.colorForValue(item.side.toDouble())
        }

        /**
         * For example, 1,250 shares with a lot size of 100 gives 12.5, which roundToInt turns into
         * 13 lots.
         */
        private fun toLots(share: Float, stockQuote: StockQuote): Double {
            val lotSize = stockQuote.lotSize
            // Types that are not lot-traded show the share count; a lot size of zero shows 0 lots
            // rather than dividing by zero.
            return if (!ChartUtils.isLotSizeMarket(stockQuote.type)
                    && !ChartUtils.isLotSizeType(stockQuote.type)) {
                share.toDouble()
            } else if (lotSize == 0) {
                0.0
            } else (share / lotSize).roundToInt().toDouble()
        }
    }

    /**
     * Views are nullable because findViewById returns null when the layout lacks the id; binding
     * uses safe calls.
     */
    class PanKouHolder(view: View) : BaseViewHolder(view) {
        val timeView: TextView?
        val priceView: TextView?
        val numView: TextView?
        var colorValue: Int? = null

        init {
            timeView = itemView.findViewById(R.id.tv_time)
            priceView = itemView.findViewById(R.id.tv_price)
            numView = itemView.findViewById(R.id.tv_num)
        }
    }

    public fun loadMore() {
        val symbol = stockQuote?.symbol
        // The oldest loaded tick's timestamp is the paging cursor; with no rows yet the load-more
        // is simply finished.
        val data = adapter.data.lastOrNull() ?: run {
            smartRefreshLayout.finishLoadMore()
            return
        }
        val max = data.timestamp
        // Nothing is returned here; the load-more indicator closes in onDetailUpdate when a
        // matching event arrives.
        StockItemLoader.requestItems(symbol, max, level!!)
    }
}
