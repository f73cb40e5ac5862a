/*
 * Shows margin-trading entries in a RecyclerView, one row per entry, with a name, an optional
 * symbol, two figures that depend on the mode, and a colored percent. setData replaces the list
 * and appendData extends it. Both also set the mode and redraw every row, so one mode applies to
 * all rows, old and new. Tapping a row opens the single-stock margin screen or the industry stock
 * list, chosen from band and category when the tap happens.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.MarginListData.DataEntry
import com.sollenex.android.stockmodule.quotecenter.activity.MarginIndustryStockListActivity
import com.sollenex.android.stockmodule.quotecenter.activity.SingleStockMarginActivity
import com.sollenex.android.stockmodule.quotecenter.extension.setThrottledClickListener
import com.sollenex.util.PrivilegeConfig
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote

/**
 * 融资融券数据列表适配器，按 mode 切换第一、二列显示的字段。
 * mode：0 融资买入额、1 融资净买额、2 融资余额、3 融资余额 + 占比。
 */
class MarginListAdapter(
    val context: Context?,
    dataList: MutableList<DataEntry>?,
    var category: String? = "",
    var indCode: String? = "",
    var band: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only setData can replace this list. appendData adds to the held list object in place, so a
     * list given to setData is the same object that later appends grow.
     */
    var dataList: MutableList<DataEntry>? = dataList
        private set

    /**
     * Used only to pick the third column's text color from the entry's percent.
     */
    private val stockColor: PrivilegeConfig = PrivilegeConfig.instance()

    /** 当前 mode，决定 first/second 列显示哪个字段 */
    private var mode: Int = 0

    /**
     * The !! calls make holder creation throw at once if the inflated layout lacks any of these
     * five ids.
     */
    class MarginItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_stock_name)!!
        val symbolView: TextView = itemView.findViewById<TextView>(R.id.tv_stock_symbol)!!
        val firstView: TextView = itemView.findViewById<TextView>(R.id.tv_stock_one)!!
        val secondView: TextView = itemView.findViewById<TextView>(R.id.tv_stock_two)!!
        val thirdView: TextView = itemView.findViewById<TextView>(R.id.tv_stock_third)!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates MarginItemViewHolder instances
        // through createItemView.
        bindItem(holder as MarginItemViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemView(parent, viewType)
    }

    fun createItemView(parent: ViewGroup, viewType: Int): MarginItemViewHolder {
        // attachToRoot is false so RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(context).inflate(
            R.layout.margin_trading_adapter_item,
            parent,
            false
        )
        return MarginItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound.
        return dataList?.size ?: 0
    }

    fun bindItem(holder: MarginItemViewHolder, position: Int) {
        // RecyclerView binds only positions below getItemCount, which is 0 for a null list, so the
        // list is non-null here.
        val data = dataList!![position]
        // 名称 + symbol；无 symbol 时隐藏 symbol
        holder.nameView.text = data.name
        holder.symbolView.text = data.symbol
        // Text is set even when symbol is null or empty, so a recycled row never keeps the
        // previous entry's symbol while hidden.
        holder.symbolView.visibility = if (data.symbol.isNullOrEmpty()) View.GONE else View.VISIBLE

        // first / second 列：mode 0 显示融资买入额，mode 1 显示融资净买额，mode 2 显示融资余额，
        // mode 3 显示融资余额 + balancePercent。
        when (mode) {
            0 -> {
                holder.firstView.text =
                    TextFormatter.formatLargeNumber(data.marginTradingBuyAmt)
                holder.secondView.text =
                    TextFormatter.formatPercentOrDash(data.marginTradingBuyAmtRatio, 2)
            }
            1 -> {
                holder.firstView.text =
                    TextFormatter.formatLargeNumber(data.marginTradingNetBuyAmt)
                holder.secondView.text =
                    TextFormatter.formatPercentOrDash(data.marginTradingNetBuyAmtRatio, 2)
            }
            2 -> {
                holder.firstView.text =
                    TextFormatter.formatLargeNumber(data.marginTradingAmtBalance)
                holder.secondView.text =
                    TextFormatter.formatPercentOrDash(data.marginTradingAmtBalanceRatio, 2)
            }
            // Modes 2 and 3 show the same balance figure first and differ only in the ratio shown
            // second.
            3 -> {
                holder.firstView.text =
                    TextFormatter.formatLargeNumber(data.marginTradingAmtBalance)
                holder.secondView.text =
                    TextFormatter.formatPercentOrDash(data.balancePercent, 2)
            }
        }
        // third 列：percent，按其数值染色
        holder.thirdView.text = TextFormatter.formatPercentOrDash(data.percent, 2)
        // The color comes from the same percent value shown in this column, so text and color
        // always describe one number.
        holder.thirdView.setTextColor(stockColor.resolveCode(data.percent))

        // The listener is replaced on every bind so it captures this row's entry. band, category
        // and indCode are read at tap time, so changing those fields later changes where existing
        // rows navigate.
        holder.rootView.setThrottledClickListener {
            if (band || category.isNullOrEmpty()) {
                // band 模式或无 category → 个股融资融券页
                val quote = StockQuote()
                quote.name = data.name
                quote.symbol = data.symbol
                SingleStockMarginActivity.start(context, quote)
            } else {
                // 有 category → 列表页；item 无 indCode 时使用传入的 indCode
                val resolvedIndCode = data.indCode?.takeIf { it.isNotEmpty() } ?: indCode
                MarginIndustryStockListActivity.start(
                    context,
                    data.name,
                    category,
                    resolvedIndCode
                )
            }
        }
    }

    /** 替换数据并同步 mode */
    fun setData(newMode: Int, list: MutableList<DataEntry>) {
        mode = newMode
        dataList = list
        // A full refresh is needed because a mode change alters the first two columns of every
        // visible row.
        notifyDataSetChanged()
    }

    /** 追加数据并同步 mode */
    fun appendData(newMode: Int, list: List<DataEntry>) {
        mode = newMode
        // If dataList is still null, this does nothing and the new mode applies to an empty list.
        dataList?.addAll(list)
        notifyDataSetChanged()
    }
}
