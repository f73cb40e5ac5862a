/*
 * Shows a scrolling list of trade items (time, buy or sell side, price, volume) for the stock
 * quote passed in the fragment arguments, and keeps a heartbeat running against a bound message
 * service. The quote drives both the row colouring and the heartbeat request parameters. The
 * heartbeat is started on resume and when the fragment is shown, and stopped on pause, when hidden
 * and on view destruction. Sticky TradeFilterState events for the same symbol either replace the
 * list or add one item at the top. Scrolling to the end fetches further items from the basic API,
 * keyed by the timestamp of the last row.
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
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.stockdetail.view.StockItemAnimator
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.util.NumberFormatUtils
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.gear.common.PayloadBinder
import com.sollenex.gear.util.DateUtil
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.HeartbeatController
import com.sollenex.temp.stock.IMessageService
import com.sollenex.temp.stock.PankouRequestParams
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.TradeDelegationHeartbeat
import com.sollenex.temp.stock.TradeDelegationResult
import com.sollenex.temp.stock.TradeItem
import com.sollenex.temp.stock.tradedata.TradeFilterState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class Level2DetailZBWTFragment : AppBaseFragment() {
    /**
     * Binds each TradeItem to a row, colouring price changes relative to the quote's last close.
     */
    class RecyclerAdapter(context: Context, private val quote: StockQuote)
        : BaseQuickAdapter<TradeItem, WeiTuoHolder>(R.layout.item_level2_zhubiweituo) {

        private val colorUtil = ChartColorUtil(context)

        override fun convert(holder: WeiTuoHolder?, item: TradeItem?) {
            bindItem(holder, item)
        }

        override fun createBaseViewHolder(view: View?): WeiTuoHolder {
            return createWeiTuoHolder(view)
        }

        protected fun createWeiTuoHolder(view: View?): WeiTuoHolder {
            return WeiTuoHolder(view!!)
        }

        /**
         * A null item fills every text with "--" and zero colours. Otherwise side 1 reads as buy
         * and any other value as sell.
         */
        protected fun bindItem(holder: WeiTuoHolder?, item: TradeItem?) {
            if (holder == null) {
                return
            }
            if (item == null) {
                holder.timeView?.text = "--"
                holder.sideView?.text = "--"
                holder.priceView?.text = "--"
                holder.priceView?.setTextColor(colorUtil.colorForValue(0.0))
                holder.numView?.text = "--"
                holder.colorValue = 0
            } else {
                holder.timeView?.text = DateUtil.format(java.util.Date(item.timestamp))
                holder.sideView?.text = if (item.side == 1) "买" else "卖"
                // The side value itself is fed to colorForValue, so side 1 gives
                // colorForValue(1.0).
                holder.sideView?.setTextColor(colorUtil.colorForValue(item.side.toDouble()))
                holder.priceView?.text = NumberFormatUtils.formatNumber(item.current)
                // The colour follows the change from last close: a price of 10.5 against a
                // lastClose of 10.0 gives colorForValue(0.5).
                holder.priceView?.setTextColor(colorUtil.colorForValue(item.current.toDouble() - quote.lastClose))
                holder.numView?.text = StockDataUtils.formatVolume(item.trade_volume, quote)
                holder.colorValue = colorUtil.colorForValue(item.side.toDouble())
            }
        }
    }

    /**
     * Each view is nullable, so binding skips any view the row layout does not contain.
     */
    class WeiTuoHolder(view: View): BaseViewHolder(view) {
        val timeView: TextView? = view.findViewById(R.id.tv_time)
        val sideView: TextView? = view.findViewById(R.id.tv_orientation)
        val priceView: TextView? = view.findViewById(R.id.tv_price)
        val numView: TextView? = view.findViewById(R.id.tv_num)

        /**
         * Set on every bind: the side colour for real items and 0 for placeholders.
         */
        var colorValue: Int? = null
    }

    private val recyclerView by bindView<RecyclerView>(R.id.recycler_view)
    private val smartRefreshLayout by bindView<SmartRefreshLayout>(R.id.smart_refresh_layout)

    private var quote: StockQuote? = null

    private lateinit var adapter: RecyclerAdapter
    private var messageChannel: IMessageService? = null
    private var serviceBound = false
    private val heartbeatController = HeartbeatController(TradeDelegationHeartbeat(2000))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The quote may be null when the arguments lack it, in which case the list is never set
        // up.
        quote = arguments?.getParcelable(EXTRA_QUOTE)

        return inflater.inflate(R.layout.fragment_level2_zhubiweituo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is the only place the lateinit adapter is assigned, so onDetailUpdate and loadMore
        // depend on this branch having run.
        if (context != null && quote != null) {
            setupRecyclerView()
        }
        if (AppRouter.getLaunchIntent() != null) {
            // The bind result is recorded so that onDestroyView unbinds only after a bind that
            // succeeded.
            serviceBound = activity!!.bindService(AppRouter.getLaunchIntent(), connection, Context.BIND_AUTO_CREATE)
        }
        // Sticky events are delivered on registration, so the adapter has to exist before this
        // call.
        EventBus.getDefault().register(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            stopHeartbeat()
        } else {
            startHeartbeat()
        }
    }

    override fun onPause() {
        super.onPause()
        stopHeartbeat()
    }

    override fun onResume() {
        super.onResume()
        startHeartbeat()
    }

    private fun startHeartbeat() {
        // Parameters are rebuilt before every start so that each run uses the current quote.
        updateHeartbeatParams()
        heartbeatController.start()
    }

    private fun stopHeartbeat() {
        heartbeatController.stop()
    }

    private fun updateHeartbeatParams() {
        val params = PankouRequestParams(quote, 6)
        heartbeatController.setParams(params)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopHeartbeat()
        EventBus.getDefault().unregister(this)
        // Unbinds whenever the bind in onViewCreated succeeded.
        if (serviceBound) {
            // The flag is cleared before unbinding, so a repeated onDestroyView does not unbind
            // twice.
            serviceBound = false
            activity?.unbindService(connection)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The binder must be a PayloadBinder whose payload is an IMessageService, or the casts
            // throw. close() is called on the channel before it is handed to the controller.
            messageChannel = (iBinder as PayloadBinder<*>).payload as IMessageService
            messageChannel?.close()
            heartbeatController.bindConnection(messageChannel)
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            messageChannel = null
            // On disconnect the controller is given null, so it no longer holds the dead channel.
            heartbeatController.bindConnection(null)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onDetailUpdate(update: TradeFilterState) {
        // Events for another symbol are ignored and stay sticky. A matching event is removed so it
        // is not redelivered on the next registration.
        if (TextUtils.equals(quote?.symbol, update.text)) {
            EventBus.getDefault().removeStickyEvent(update)
        } else {
            return
        }

        // Any matching update ends a pending load-more indicator.
        smartRefreshLayout.finishLoadMore()
        if (update.flag) {
            // When flag is true the whole list is replaced. Otherwise only items[0] is inserted at
            // the top, so the list must be non-empty.
            adapter.setNewData(update.items)
        } else {
            adapter.addData(0, update.items[0])
        }
    }

    private fun setupRecyclerView() {
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //refresh
                smartRefreshLayout.finishRefresh(300)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //load more
                loadMore()
            }
        })
        adapter = RecyclerAdapter(context!!, quote!!)
        // The parent is passed with attachToRoot false, so the header gets the RecyclerView's
        // layout params without being attached twice.
        val headerView = layoutInflater.inflate(R.layout.view_line_tran, recyclerView, false)
        adapter.setHeaderView(headerView)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = StockItemAnimator()

    }

    fun loadMore() {
        val data = adapter.data
        val item = data.lastOrNull()
        // The last row's timestamp is used as the paging cursor, and the current time is used when
        // the list is empty. For example, rows ending at timestamp 1000 request items relative to
        // 1000.
        val time = item?.timestamp ?: System.currentTimeMillis()
        StockModuleManager.getInstance().getBasicApi().getZhubiEntrust(quote!!.symbol, time, object : ResponseListener<TradeDelegationResult> {
            override fun onResponse(response: TradeDelegationResult) {
                // Results are appended after the existing rows, then the indicator is finished as
                // successful.
                adapter.addData(response.items)
                smartRefreshLayout.finishLoadMore()
            }

            // On error the load-more indicator is finished as failed.
            override fun onErrorResponse(error: SNBFClientException) {
                smartRefreshLayout.finishLoadMore(false)
            }
        })
    }

    companion object {
        const val EXTRA_QUOTE = "quote"

        /**
         * The quote is stored under EXTRA_QUOTE for onCreateView to read back. A null quote is
         * accepted but leaves the list unset.
         */
        fun newInstance(quote: StockQuote?): Level2DetailZBWTFragment {
            val fragment = Level2DetailZBWTFragment()

            val bundle = Bundle()
            bundle.putParcelable(EXTRA_QUOTE, quote)
            fragment.arguments = bundle
            return fragment
        }
    }

}
