package com.sollenex.xueying.trade.bundle

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * The placeholder TradeListController puts on the list while the sections are hidden: no rows, so
 * only the list's headers and footers show.
 */
class FakeAdapter(private val context: Context?) : BaseAdapter() {
    override fun getCount(): Int = 0

    override fun getItem(position: Int): Any? = null

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = convertView ?: View(context)
}
