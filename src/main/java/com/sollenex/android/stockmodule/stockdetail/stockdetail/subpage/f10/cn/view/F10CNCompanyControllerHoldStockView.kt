/*
 * Shows a list of held companies, each row giving name, registered capital and control ratio, in a
 * RecyclerView that starts collapsed to five rows. setData either switches to the empty view or
 * stores the list and calls setupRecyclerView. setupRecyclerView builds a new layout manager and
 * adapter, fills the rows through updateItems(false), and wires the expand clicks only when there
 * are more than five rows. F10CNExpandView holds the expanded state: a click on the controller
 * row, the expand view or any list row calls toggleExpanded and passes its result to updateItems.
 * updateItems uses adapter!!, so it must only run after setupRecyclerView has created the adapter.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.cn.F10CNControllerHoldStock
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.TextFormatter

class F10CNCompanyControllerHoldStockView : FrameLayout {

    /**
     * These views are read through bindView delegates, so they depend on the layout that each
     * constructor inflates before it first touches tabTitle.
     */
    private val mRecyclerView: RecyclerView by bindView(R.id.hold_stock_rl)
    private val tabTitle: TabTitleView by bindView(R.id.tab_title)
    private val expandView: F10CNExpandView by bindView(R.id.expand_view)
    private val emptyView: StockEmptyView by bindView(R.id.empty_view)
    private val holderTitle: LinearLayout by bindView(R.id.shareholder_title)

    private var adapter: HoldStockAdapter? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Holds the full list; while collapsed, the adapter gets a subList view of it rather than a
     * copy.
     */
    private var stocks: List<F10CNControllerHoldStock> = mutableListOf()

    private val controller: LinearLayout by bindView(R.id.hold_stock_controller)

    /**
     * Each constructor inflates the same layout into this view and binds the header with a null
     * click listener, so the header has no tap action.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_controller_hold_stock_view, this)
        tabTitle.bind("参股控股", "", false, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_controller_hold_stock_view, this)
        tabTitle.bind("参股控股", "", false, null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_controller_hold_stock_view, this)
        tabTitle.bind("参股控股", "", false, null)
    }

    /**
     * Empty input only changes visibility and returns, so stocks and the adapter keep whatever
     * rows an earlier call left.
     */
    fun setData(data: List<F10CNControllerHoldStock>) {
        if (data.isEmpty()) {
            showEmpty()
            return
        }
        this.stocks = data
        if (stocks.isNotEmpty()) {
            emptyView.visibility = GONE
            holderTitle.visibility = VISIBLE
            mRecyclerView.visibility = VISIBLE
        }
        setupRecyclerView()
    }

    /**
     * Each call replaces the layout manager and adapter, so every setData starts again with the
     * collapsed five rows.
     */
    fun setupRecyclerView() {
        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = mLayoutManager
        adapter = HoldStockAdapter(context)
        mRecyclerView.adapter = adapter
        updateItems(false)
        bindExpandClicks()
    }

    /**
     * With five or fewer rows there is nothing to expand, so the toggle is hidden and no listeners
     * are attached: 5 rows hide it, 6 rows show it.
     */
    private fun bindExpandClicks() {
        if (stocks.size <= 5) {
            expandView.visibility = View.GONE
            return
        }
        expandView.visibility = View.VISIBLE
        controller.setOnClickListener {
            updateItems(expandView.toggleExpanded())
        }
        expandView.setOnClickListener {
            updateItems(expandView.toggleExpanded())
        }
    }

    /**
     * For example, 8 stocks with expanded false show rows 0 to 4; expanded true shows all 8; 3
     * stocks show all 3 either way.
     */
    fun updateItems(expanded: Boolean) {
        // Only the first five rows are shown while collapsed
        if (!expanded && stocks.size > 5) {
            adapter!!.setItems(stocks.subList(0, 5))
        } else {
            adapter!!.setItems(stocks)
        }
    }

    /**
     * Only the empty view, header row and list change here; the expand view keeps its current
     * visibility.
     */
    fun showEmpty() {
        emptyView.visibility = View.VISIBLE
        holderTitle.visibility = View.GONE
        mRecyclerView.visibility = View.GONE
    }

    /**
     * Declared inner so row clicks can reach the outer updateItems and expandView.
     */
    inner class HoldStockAdapter(private val context: Context) : RecyclerView.Adapter<HoldStockViewHolder>() {
        private var items: List<F10CNControllerHoldStock> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HoldStockViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_hold_stock, parent, false)
            return HoldStockViewHolder(view)
        }

        override fun onBindViewHolder(holder: HoldStockViewHolder, position: Int) {
            holder.bind(items[position])
            // Tapping any row toggles expansion in the same way as the controller row, and the
            // listener is set again on every bind.
            holder.itemView.setOnClickListener {
                updateItems(expandView.toggleExpanded())
            }
        }

        override fun getItemCount(): Int {
            return if (items.isNotEmpty()) items.size else 0
        }

        /**
         * Replaces the list wholesale and redraws every row, since notifyDataSetChanged gives no
         * per-item changes.
         */
        fun setItems(data: List<F10CNControllerHoldStock>) {
            items = data
            notifyDataSetChanged()
        }

    }

    inner class HoldStockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var nameText: DINTextView = itemView.findViewById(R.id.name)!!
        private var fundText: DINTextView = itemView.findViewById(R.id.fund)!!
        private var ratioText: DINTextView = itemView.findViewById(R.id.ratio)!!

        /**
         * A null or empty corpName, a null regAsset or a null controlRatio each show "--"; the
         * ratio is formatted with 2 decimal places.
         */
        fun bind(data: F10CNControllerHoldStock) {
            nameText.text = if (TextUtils.isEmpty(data.corpName)) "--" else data.corpName
            fundText.text = if (data.regAsset == null) "--" else TextFormatter.formatLargeNumber(data.regAsset)
            ratioText.text = if (data.controlRatio == null) "--" else TextFormatter.formatPercentOrDash(data.controlRatio, 2)
        }
    }

    companion object {
    }
}
