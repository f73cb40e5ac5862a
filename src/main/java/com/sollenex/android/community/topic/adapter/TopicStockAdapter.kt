/*
 * Shows each Stock as a row with its name, symbol, current price and percent change, with the
 * price and percent colored by a value that PrivilegeConfig derives from the percent. convert
 * casts the holder and item to their concrete types and hands them to bindStockItem. The nested
 * ViewHolder looks up the four TextViews once, when the row view is created, so binding only sets
 * text and color.
 */
package com.sollenex.android.community.topic.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.R
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig

class TopicStockAdapter : BaseQuickAdapter<Stock, TopicStockAdapter.ViewHolder> {

    private val context : Context
    constructor(context: Context) :
            super(R.layout.cmy_list_item_topic_stock) {
        this.context = context
    }

    override fun convert(helper: ViewHolder?, item: Stock?) {
        (helper as ViewHolder).let {
            bindStockItem(it, item as Stock)
        }

    }

    protected fun bindStockItem(helper: ViewHolder, stock: Stock) {
        helper.nameView.text = stock.name
        helper.symbolView.text = stock.symbol
        // Formats to two decimals with a literal percent sign, e.g. 1.234 gives "1.23%"; only a
        // percent above zero gets a leading "+", so 0.001 becomes "+0.00%" while 0 stays "0.00%".
        val str = String.format("%.2f%%", stock.percent)
        val percentText = if (stock.percent > 0) "+$str" else str
        helper.percentView.text = percentText
        helper.currentView.text = stock.current.toString()
        // The one resolved color is applied to both the percent text and the price text, so the
        // two always match.
        val resolveCode = PrivilegeConfig.getInstance().resolveCode(stock.percent)
        helper.percentView.setTextColor(resolveCode)
        helper.currentView.setTextColor(resolveCode)
    }

    class ViewHolder : BaseViewHolder {

        var nameView: TextView
            private set
        var symbolView: TextView
            private set
        var currentView: TextView
            private set
        var percentView: TextView
            private set

        constructor(itemView: View) : super(itemView) {
            // Each lookup uses !!, so a row layout that lacks any of these ids throws when the
            // holder is created.
            nameView = itemView.findViewById<TextView>(R.id.stock_name)!!
            symbolView = itemView.findViewById<TextView>(R.id.stock_symbol)!!
            currentView = itemView.findViewById<TextView>(R.id.stock_current)!!
            percentView = itemView.findViewById<TextView>(R.id.stock_percent)!!
        }
    }

}
