/*
 * Shows a grid of selectable buttons in a RecyclerView. Each constructor inflates the same layout
 * and wires the adapter, so the click handler is ready before any data arrives. setData then
 * supplies the list and the column count. A tap first reports the position to the listener, then
 * marks only that item selected and redraws the whole grid.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter.GridSwitchBtnAdapter
import com.sollenex.temp.stock.StockQuote

class GridSwitchBtnView : FrameLayout {
    private val switchBtnRecyclerView: RecyclerView by bindView(R.id.switch_button_recycler)
    private var adapter: GridSwitchBtnAdapter? = null
    /**
     * Holds the list last given to setData. The click handler rewrites the isSelect flags of this
     * list in place.
     */
    private var tabData: List<GridSwitchBtn>? = null
    private var layoutManager: GridLayoutManager? = null
    private var itemClickListener: ItemSelectListener? = null

    interface ItemSelectListener {
        fun onItemSelected(position: Int)
    }

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_grid_switch_btn, this)
        initAdapter()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_grid_switch_btn, this)
        initAdapter()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.widget_grid_switch_btn, this)
        initAdapter()
    }

    private fun initAdapter() {
        adapter = GridSwitchBtnAdapter()
        // The listener is told about the new position before the flags change, so it sees the old
        // selection state.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            itemClickListener?.onItemSelected(position)
            // Before setData runs there is no list, so a tap only reaches the listener and changes
            // no flag.
            if (!tabData.isNullOrEmpty()) {
                for (i in tabData!!.indices) {
                    // Exactly one item ends up selected. For example, tapping position 2 of 4
                    // leaves the flags as false, false, true, false.
                    tabData!![i].isSelect = position == i
                }
                this.adapter!!.notifyDataSetChanged()
            }
        }
        switchBtnRecyclerView.adapter = adapter
    }

    fun setData(stockQuote: StockQuote, tabData: List<GridSwitchBtn>, column: Int) {
        this.tabData = tabData
        // Each call builds a new grid. For example, 10 items with column 4 lay out as 3 rows, the
        // last one holding 2 items.
        layoutManager = GridLayoutManager(context, column)
        switchBtnRecyclerView.layoutManager = layoutManager
        adapter?.setNewData(tabData)
        adapter?.notifyDataSetChanged()
    }

    fun setItemClickListener(itemClickListener: ItemSelectListener) {
        this.itemClickListener = itemClickListener
    }
}
