/*
 * Shows a two-sided order-book panel for one quote: a buy list and a sell list, each with a detail
 * view for its selected level. The quote comes in through the arguments bundle under "quote" and
 * is read in onCreateView, and the adapters are built in onViewCreated only when it is present.
 * While the fragment is resumed or visible, a Handler requests the data again every 2000 ms,
 * sending the selected buy and sell levels (1-based), and the response refills both lists and both
 * detail views. Tapping a row stores its index, highlights it, fills that side's detail view from
 * the shown item and fetches fresh data.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.PanKouDataBean
import com.sollenex.android.stockmodule.model.PanKouDetailBean
import com.sollenex.android.stockmodule.stockdetail.view.level2.DetailLevel2View
import com.sollenex.android.stockmodule.stockdetail.view.level2.Level2Item
import com.sollenex.android.stockmodule.stockdetail.view.level2.Level2Row
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

/**
 * 功能：level2 全景盘口
 */
class Level2DetailQJPKFragment : AppBaseFragment() {
    /**
     * Null until onCreateView reads the bundle; while it is null, adapter setup and every load are
     * skipped.
     */
    private var stockQuote: StockQuote? = null
    /**
     * Adapters stay null until setupAdapters runs, so a refresh before then leaves both lists and
     * detail views untouched.
     */
    private var buyAdapter: RecyclerAdapter? = null
    private var sellAdapter: RecyclerAdapter? = null
    /**
     * 当前买多少档
     */
    private var buyPosition: Int = 0
    /**
     * 当前卖多少档
     */
    private var sellPosition: Int = 0

    /**
     * Resolved lazily by bindView, so these are only touched after the view has been inflated.
     */
    private val rvBuy by bindView<RecyclerView>(R.id.rv_buy)
    private val rvSell by bindView<RecyclerView>(R.id.rv_sell)
    // 买详情控件
    private val buy_detail_view by bindView<DetailLevel2View>(R.id.buy_detail_view)
    // 卖详情控件
    private val sell_detail_view by bindView<DetailLevel2View>(R.id.sell_detail_view)

    companion object{
        // Stores the quote, which may be null, under the same "quote" key that onCreateView reads
        // back.
        fun newInstance(stockQuote: StockQuote?): Level2DetailQJPKFragment{
            val fragment = Level2DetailQJPKFragment()
            val bundle = Bundle()
            bundle.putParcelable("quote", stockQuote)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = this.arguments
        // The key must match the one written in newInstance, or the quote stays null and the panel
        // stays empty.
        stockQuote = arguments?.getParcelable("quote")
        return inflater.inflate(R.layout.fragment_level2_quanjingpankou, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no quote, no adapters are attached and rows can't be clicked.
        stockQuote?.let {
            setupAdapters();
        }
    }

    /**
     * Requires stockQuote to be non-null, which onViewCreated checks before calling; calling it
     * with a null quote throws.
     */
    fun setupAdapters(){
        buyAdapter = RecyclerAdapter(context, quote = stockQuote!!, isBuy = true)
        sellAdapter = RecyclerAdapter(context, quote = stockQuote!!, isBuy = false)
        rvBuy.adapter = buyAdapter
        rvSell.adapter = sellAdapter

        // A click changes the level used by every later request: position 2 becomes level 3 in the
        // query and the label 买3.
        buyAdapter?.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                buyPosition = position
                buyAdapter?.selectedPosition = position
                // The detail view is filled from the item already shown, before the new fetch
                // returns.
                bindDetailView(buy_detail_view, "买${position+1}", buyAdapter?.getItem(position))
                loadPanKouData()
            }

        })
        sellAdapter?.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                sellPosition = position
                sellAdapter?.selectedPosition = position
                bindDetailView(sell_detail_view, "卖${position+1}", sellAdapter?.getItem(position))
                loadPanKouData()
            }
        })
    }

    /**
     * Showing or hiding through fragment transactions doesn't pass through onPause or onResume, so
     * polling is switched here as well.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            stopAutoRefresh()
        } else {
            startAutoRefresh()
        }
    }

    override fun onPause() {
        super.onPause()
        stopAutoRefresh()
    }

    override fun onResume() {
        super.onResume()
        startAutoRefresh()
    }

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the fragment.
     */
    private val handler = Handler()

    /**
     * Fetches at once, then posts itself again after 2000 ms, so it keeps polling until
     * stopAutoRefresh clears the queue.
     */
    private fun startAutoRefresh() {
        loadPanKouData()
        handler.postDelayed(object : Runnable {
            override fun run() {
                startAutoRefresh()
            }
        }, 2000)
    }

    private fun stopAutoRefresh() {
        // Passing null removes every pending callback and message on this handler, which ends the
        // polling loop.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Sends the 1-based selected levels; for example, buyPosition 0 and sellPosition 4 request
     * levels 1 and 5.
     */
    fun loadPanKouData(){
        stockQuote?.let {
            StockClientManager.instance().run {
                this.basicApi.getQuanjingPankou(it.symbol, buyPosition+1, sellPosition+1, object : ResponseListener<PanKouDataBean>{
                    override fun onResponse(response: PanKouDataBean?) {
                        val data: PanKouDataBean?  = response
                        // Both lists are replaced first, then the details are rebound from the new
                        // items at the stored positions; if getItem returns null, bindDetailView
                        // leaves that view unchanged.
                        buyAdapter?.setNewData(data?.buy_list)
                        sellAdapter?.setNewData(data?.sell_list)
                        bindDetailView(buy_detail_view, "买${buyPosition+1}", buyAdapter?.getItem(buyPosition))
                        bindDetailView(sell_detail_view, "卖${sellPosition+1}", sellAdapter?.getItem(sellPosition))
                    }

                    // Errors are ignored: the lists keep their last data, and the polling loop
                    // still runs the next request.
                    override fun onErrorResponse(exception: SNBFClientException?) {
                    }

                })
            }
        }
    }
    /**
     * Builds a Level2Item from one level: the label, number as the count, count as the volume, and
     * one row for each order, converted to Int and then to text. A null detail leaves the view as
     * it was.
     */
    fun bindDetailView(detailView: DetailLevel2View, desc: String, pankouDetail: PanKouDetailBean?) {
        if (pankouDetail != null) {
            val item = Level2Item()
            item.text = desc
            item.count = pankouDetail.number.toInt()
            item.volume = pankouDetail.count.toLong()
            for (order in pankouDetail.order_list) {
                val row = Level2Row()
                row.value = order.toInt().toString()
                item.details.add(row)
            }

            detailView.setData(item, StockDataUtils.toChartStock(stockQuote))
        }
    }

    /**
     * Adapter for one side: isBuy picks the highlight colour, and quote supplies the tick size,
     * the previous close and the volume formatting.
     */
    class RecyclerAdapter constructor(private val context: Context?, private val quote: StockQuote, private val isBuy: Boolean) : BaseQuickAdapter<PanKouDetailBean?, BaseViewHolder>(R.layout.item_level2_pankou_detail) {

        /**
         * Setting this redraws the whole list, so both the old and the new selected rows repaint.
         */
        var selectedPosition: Int = 0
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        private val colorUtil: ChartColorUtil  = ChartColorUtil(context)

        override fun convert(holder: BaseViewHolder?, item: PanKouDetailBean?) {
            bindHolder(holder as PanKouDetailHolder?, item)
        }

        /**
         * Every row gets a PanKouDetailHolder, which is what bindHolder casts the holder to.
         */
        override fun createBaseViewHolder(view: View): BaseViewHolder {
            return createHolder(view)
        }

        protected fun createHolder(view: View): PanKouDetailHolder {
            return PanKouDetailHolder(view, isBuy)
        }

        protected fun bindHolder(holder: PanKouDetailHolder?, item: PanKouDetailBean?) {
            if (holder == null) return
            // The level number shown is the adapter position plus one.
            holder.positionText.text = "${holder.adapterPosition+1}"

            // A null item shows dashes in the colour used for zero change.
            if (item == null) {
                holder.priceText.text = "--"
                holder.priceText.setTextColor(colorUtil.colorForValue(0.0))
                holder.numText.text = "--"
            } else {
                holder.priceText.text = StockUtils.formatPrice(quote.tickSize, item.price)
                // The colour comes from the price minus the previous close; for example, 10.5
                // against 10.0 passes 0.5.
                holder.priceText.setTextColor(colorUtil.colorForValue(item.price.toDouble() - quote.lastClose))
                holder.numText.text = StockDataUtils.formatVolume(item.count, quote)
            }

            // Only the selected row gets the side's colour; every other row is reset to
            // transparent because holders are recycled.
            if (holder.adapterPosition == selectedPosition) {
                holder.bgLayout.setBackgroundColor(if (isBuy) ResourceUtil.getColor(R.color.toolbar_button_buy_color) else ResourceUtil.getColor(R.color.toolbar_button_sell_color))
            } else {
                holder.bgLayout.setBackgroundColor(ResourceUtil.getColor(R.color.transparent))
            }
        }
    }

    /**
     * Caches the row's views; the position badge gets the side's colour once, when the holder is
     * created.
     */
    class PanKouDetailHolder(view:View, isBuy: Boolean): BaseViewHolder(view) {
        val bgLayout: LinearLayout
        val positionLayout: XmlCustomLinearLayout
        val positionText: TextView
        val priceText: TextView
        val numText: TextView
        init {
            bgLayout = view.findViewById(R.id.ll_bg)
            positionLayout = view.findViewById(R.id.ll_position)
            positionText = view.findViewById(R.id.tv_position)
            priceText = view.findViewById(R.id.tv_price)
            numText = view.findViewById(R.id.tv_num)

            positionLayout.setDefaultBackgroundColor(if (isBuy)
                ResourceUtil.getColor(R.color.toolbar_button_buy_color)
            else
                ResourceUtil.getColor(R.color.toolbar_button_sell_color))
        }
    }
}
