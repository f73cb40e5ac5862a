/*
 * Builds rows for a list of concluded trades from Transaction items. getView reuses or creates a
 * ViewHolder on the row's tag, then fills four columns: security name and order side, average
 * price and quantity, cumulative value, and conclusion date and time. Order side labels come from
 * a fixed mapping of "BUY" and "SELL" to string resources, with colours from theme attributes. The
 * divider shown depends on the row's position compared with count, so the last row differs from
 * the rest.
 */
package com.sollenex.xueying.trade.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.common.format.ValueFormatter
import com.sollenex.gear.common.BaseGroupAdapter
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.temp.classes.AppBaseActivity
import com.sollenex.util.PrivilegeConfig
import com.sollenex.xueying.trade.NumberFormatUtils
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.model.Transaction

class TransactionAdapter(private val mActivity: AppBaseActivity) : BaseGroupAdapter<Transaction>(mActivity, R.layout.xy_trade_history_transaction_list_item) {

    private var stockColor: PrivilegeConfig? = null

    init {
        initStockColor()
    }

    private fun initStockColor() {
        stockColor = PrivilegeConfig.getInstance()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val contentView = super.getView(position, convertView, parent)
        var holder: ViewHolder
        // A null tag means the view has no holder yet. The ViewHolder constructor looks up every
        // child, and its !! calls throw if the layout lacks any of these ids.
        if (contentView.tag == null) {
            holder = ViewHolder(contentView)
            contentView.tag = holder
        } else {
            holder = contentView.tag as ViewHolder
        }

        val item = getItem(position) as Transaction
        holder.column1Row1.text = item.securityName
        // Sets the side colour. The text is then overwritten by getOrderSideText, which yields an
        // empty string for any side other than BUY or SELL.
        bindOrderSide(holder.column1Row2, item.orderSide)
        holder.column1Row2.text = getOrderSideText(item.orderSide)

        holder.column2Row1.text = item.averagePriceStr
        holder.column2Row2.text = NumberFormatUtils.formatInteger(item.cumQuantity)

        holder.column3Row1.text = NumberFormatUtils.formatNumberString(item.cumValue)

        holder.column4Row1.text = ValueFormatter.formatDate(item.concludeTime)
        // Made visible on every bind, so a reused row always shows the time.
        holder.column4Row2.visibility = View.VISIBLE
        holder.column4Row2.text = ValueFormatter.formatTime(item.concludeTime)

        // The last row shows the full-width divider instead of the inset one
        if (position == count - 1) {
            holder.divider.visibility = View.GONE
            holder.dividerFull.visibility = View.VISIBLE
        } else {
            holder.divider.visibility = View.VISIBLE
            holder.dividerFull.visibility = View.GONE
        }
        return contentView
    }


    /**
     * Only exact, case-sensitive matches of "BUY" or "SELL" change the view; any other value
     * leaves its text and colour as they were.
     */
    private fun bindOrderSide(view: TextView, orderSide: String) {
        when {
            "BUY" == orderSide -> {
                view.text = context.getString(R.string.order_buy)
                view.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_blue, context))
            }
            "SELL" == orderSide -> {
                view.text = context.getString(R.string.order_sell)
                view.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_gold, context))
            }
        }
    }

    private fun getOrderSideText(orderSide: String): String {
        return when {
            "BUY" == orderSide -> {
                context.getString(R.string.order_buy)
            }
            "SELL" == orderSide -> {
                context.getString(R.string.order_sell)
            }
            else -> ""
        }
    }

    /**
     * Holds the row's child views, all looked up once in the constructor and non-null after it
     * returns.
     */
    class ViewHolder(convertView: View) {
        val column1Row1: TextView = convertView.findViewById<TextView>(R.id.column_1_row_1)!!
        val column1Row2: TextView = convertView.findViewById<TextView>(R.id.column_1_row_2)!!

        val column2Row1: TextView = convertView.findViewById<TextView>(R.id.column_2_row_1)!!
        val column2Row2: TextView = convertView.findViewById<TextView>(R.id.column_2_row_2)!!

        val column3Row1: TextView = convertView.findViewById<TextView>(R.id.column_3_row_1)!!

        val column4Row1: TextView = convertView.findViewById<TextView>(R.id.column_4_row_1)!!
        val column4Row2: TextView = convertView.findViewById<TextView>(R.id.column_4_row_2)!!

        val divider: View = convertView.findViewById<View>(R.id.divider)!!
        val dividerFull: View = convertView.findViewById<View>(R.id.divider_full)!!
    }
}
