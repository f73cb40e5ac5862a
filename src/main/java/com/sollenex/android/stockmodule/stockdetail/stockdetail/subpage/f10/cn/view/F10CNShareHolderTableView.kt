/*
 * Shows a fixed five-row summary table of shareholder figures for one stock in a RecyclerView.
 * setStockQuote stores the quote, builds a new layout manager and adapter, and starts a network
 * request. The response callback is bound to this view as host; it drops results for a symbol that
 * is no longer current and passes non-null data to bindData. bindData formats each figure into an
 * F10CNShareHoldersTable row, using "--" for missing values, then hands the list to the adapter
 * and attaches the adapter to the RecyclerView. Each row's view holder colours the optional second
 * value with a colour resolved from the holder-count change.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.f10.cn.F10CNShareHoldersData
import com.sollenex.android.stockmodule.model.f10.cn.F10CNShareHoldersTable
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig

class F10CNShareHolderTableView : FrameLayout, Liveness {
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    /**
     * Starts as an empty quote, so loadShareHolders returns early until setStockQuote supplies one
     * with a symbol.
     */
    private var stockQuote: StockQuote = StockQuote()
    private lateinit var mLayoutManager: LinearLayoutManager
    private var adapter: ShareHolderAdapter? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.f10_cn_share_holder_table_item, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.f10_cn_share_holder_table_item, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.f10_cn_share_holder_table_item, this)
    }

    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
        // Must run before the load, because bindData dereferences the adapter created here.
        setupRecyclerView()
        loadShareHolders()
    }

    private fun setupRecyclerView() {
        mLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = mLayoutManager
        adapter = ShareHolderAdapter(context)
    }

    fun loadShareHolders() {
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }
        // Captured so that, after the quote changes, a late response for the earlier symbol is
        // recognised and dropped.
        val requestedSymbol = stockQuote.symbol
        StockClientManager.instance().basicApi
                .getCnShareHoldersData(stockQuote.symbol, object : HostBoundListener<F10CNShareHoldersData>(this@F10CNShareHolderTableView) {
                    override fun onResponse(result: F10CNShareHoldersData?) {
                        if (requestedSymbol != stockQuote.symbol) {
                            return
                        }
                        handleData(result)
                    }

                    // Errors are ignored; the table keeps whatever rows it showed before.
                    override fun onErrorResponse(exception: SNBFClientException?) {
                    }

                    fun handleData(data: F10CNShareHoldersData?) {
                        // A null result leaves the table unchanged.
                        data?.run {
                            bindData(this)
                        }
                    }
                })
    }

    /**
     * Requires setupRecyclerView to have run, since adapter is dereferenced with !!. Rows are
     * built in a fixed order: float/total shares, restricts, holder count, top holders ratio, top
     * float holders ratio.
     */
    fun bindData(data: F10CNShareHoldersData) {
        var tableList = ArrayList<F10CNShareHoldersTable>()
        val table = F10CNShareHoldersTable()
        table.title = "流通股本/总股本"
        val floatShares = if (data.floatShares != null) TextFormatter.formatNumberPlain(data.floatShares!!.toDouble()) else "--"
        val totalShares = if (data.totalShares != null) TextFormatter.formatNumberPlain(data.totalShares!!.toDouble()) else "--"
        // Each side falls back to "--" on its own, e.g. floatShares present and totalShares null
        // give "<float>/--".
        table.scaleOne = "$floatShares/$totalShares"
        tableList.add(table)

        val table2 = F10CNShareHoldersTable()
        table2.title = "近期解禁"
        table2.scaleOne = if (TextUtils.isEmpty(data.restricts)) "--" else data.restricts
        tableList.add(table2)

        val table3 = F10CNShareHoldersTable()
        table3.title = "股东人数"
        table3.scaleOne = if (data.holdersNum != null) TextFormatter.formatNumberPlain(data.holdersNum!!.toDouble()) + "户" else "--"
        // A null or zero change leaves scaleTwo empty, which the view holder treats as having no
        // change text; otherwise the formatted signed percentage is put in parentheses after a
        // label.
        table3.scaleTwo = if (data.holdersNumChg == null || data.holdersNumChg == 0.0) "" else "(环比" + TextFormatter.formatSignedPercentZero(data.holdersNumChg!!, 2) + ")"
        // The raw value is kept so that the view holder can pick the text colour from it.
        table3.holdersNumChg = data.holdersNumChg
        tableList.add(table3)

        val table4 = F10CNShareHoldersTable()
        table4.title = "十大股东占比"
        // String.format uses the default locale, and %% emits a literal percent sign, so 12.5
        // becomes "12.50%" (with a comma separator in locales that use one).
        val topHolderRatio = if (data.topHolderRatio == null) "--" else String.format("%.2f%%", data.topHolderRatio)
        table4.scaleOne = topHolderRatio
        tableList.add(table4)

        val table5 = F10CNShareHoldersTable()
        table5.title = "十大流通股东占比"
        val topFloatHolderRatio = if (data.topFloatHolderRatio == null) "--" else String.format("%.2f%%", data.topFloatHolderRatio)
        table5.scaleOne = topFloatHolderRatio
        tableList.add(table5)

        adapter!!.setData(tableList)
        // The adapter is attached here rather than in setupRecyclerView, so the list stays empty
        // until the first successful response.
        recyclerView.adapter = adapter
    }

    override fun isAlive(): Boolean = context != null

    inner class ShareHolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a missing id in the item layout fail when the holder is created, not later
         * on bind.
         */
        private val titleView: DINTextView = itemView.findViewById(R.id.title)!!
        private val scaleOneView: DINTextView = itemView.findViewById(R.id.scale_one)!!
        private val scaleTwoView: DINTextView = itemView.findViewById(R.id.scale_two)!!


        fun bind(data: F10CNShareHoldersTable) {
            titleView.text = data.title
            scaleOneView.text = data.scaleOne
            // Text and colour are set only for a non-empty scaleTwo; otherwise the text is cleared. The colour is resolved from
            // holdersNumChg, falling back to 0.0 when it is null.
            if (!TextUtils.isEmpty(data.scaleTwo)) {
                scaleTwoView.text = data.scaleTwo
                scaleTwoView.setTextColor(PrivilegeConfig.getInstance().resolveCode(data.holdersNumChg ?: 0.0))
            } else {
                // Clearing is needed because holders are recycled and may still show an earlier
                // row's change text.
                scaleTwoView.text = ""
            }
        }
    }

    inner class ShareHolderAdapter(private val context: Context) : RecyclerView.Adapter<ShareHolderViewHolder>() {
        private var tables: List<F10CNShareHoldersTable> = ArrayList()
        private val mInflater = LayoutInflater.from(this@F10CNShareHolderTableView.context)

        fun setData(mData: List<F10CNShareHoldersTable>) {
            // The list is held by reference, and notifyDataSetChanged rebinds every row.
            this.tables = mData
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ShareHolderViewHolder {
            val view = mInflater.inflate(R.layout.item_f10_cn_shareholder_item, parent, false)
            return ShareHolderViewHolder(view)
        }

        /**
         * Equal to tables.size; an empty list gives no rows.
         */
        override fun getItemCount(): Int = if (tables.isNotEmpty()) tables.size else 0

        override fun onBindViewHolder(holder: ShareHolderViewHolder, i: Int) {
            holder.bind(tables[i])
        }
    }
}
