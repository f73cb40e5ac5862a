/*
 * Fills each row of an asset ranking list from an AssetRankInfo. The base adapter supplies the row
 * view, and getView caches its child views in a ViewHolder stored on the view's tag. It then
 * writes the name, the symbol with an optional icon, the signed profit and loss coloured through
 * stockColor, and the days and transaction counts. stockColor is fetched once in init and shared
 * by all rows.
 */
package com.sollenex.xueying.trade.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.gear.common.BaseGroupAdapter
import com.sollenex.temp.classes.AppBaseActivity
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import com.sollenex.xueying.trade.NumberFormatUtils
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.model.AssetRankInfo
import com.sollenex.xueying.trade.util.TradeViewUtil

class AnalysisRankAdapter(private val mActivity: AppBaseActivity) : BaseGroupAdapter<AssetRankInfo>(mActivity,  R.layout.xy_trade_widget_analysis_rank_item) {

    /**
     * Assigned in init, so it is set before the first getView call binds a row.
     */
    lateinit var stockColor: PrivilegeConfig

    init {
        initStockColor()
    }

    private fun initStockColor() {
        stockColor = PrivilegeConfig.getInstance()
    }

    class ViewHolder {
        var nameView: TextView? = null
        var symbolView: TextView? = null
        var totalPnlView: TextView? = null
        var daysView: TextView? = null
        var transactionView: TextView? = null
        var lineView: View? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val v = super.getView(position, convertView, parent)
        var holder: ViewHolder
        // A null tag means this adapter has not yet set up the view, so its children are looked up
        // once and the holder is kept on the tag. Recycled views then skip findViewById.
        if (v.tag == null) {
            holder = ViewHolder()
            holder.nameView = v.findViewById(R.id.itemName)
            holder.symbolView = v.findViewById(R.id.itemSymbol)
            holder.totalPnlView = v.findViewById(R.id.itemTotalPnl)
            holder.daysView = v.findViewById(R.id.itemDays)
            holder.transactionView = v.findViewById(R.id.itemTransaction)
            holder.lineView = v.findViewById(R.id.line)
            v.tag = holder
        } else {
            holder = v.tag as ViewHolder
        }

        // The first row has no separator line above it
        if (position == 0) {
            holder.lineView?.visibility = View.GONE
        } else {
            holder.lineView?.visibility = View.VISIBLE
        }

        val item = getItem(position) as AssetRankInfo
        holder.nameView?.text = StockUtils.formatDisplay(item.name, item.currency)
        holder.symbolView?.text = StockUtils.formatSymbol(item.name, item.symbol, item.type)
        val drawableLeft = TradeViewUtil.getSymbolIcon(item.etype, item.symbol, item.securityType, context)
        if (drawableLeft != null) {
            holder.symbolView?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
        }
        // Only strictly positive values get an explicit plus sign, and zero gets no sign; for
        // example, 12.5 shows as "+" followed by the formatted 12.5.
        val preSymbol = if (item.totalPnl > 0) "+" else ""
        val totalPnlStr = NumberFormatUtils.formatDouble(item.totalPnl)
        holder.totalPnlView?.text = java.lang.String.format("%s%s", preSymbol, totalPnlStr)
        // The colour is resolved from the raw numeric value, not from the formatted string.
        holder.totalPnlView?.setTextColor(stockColor.resolveCode(item.totalPnl))
        holder.daysView?.text = item.days
        holder.transactionView?.text = item.transactions
        return v
    }
}
