/*
 * Binds each NewsTabLabel into one row: convert passes the holder and item to bindItem, which sets
 * the row's text and makes a tap on the row report the holder's adapter position, read when the
 * tap happens, to the stored OnTabClickListener if one is held.
 */
package com.sollenex.android.stock.stockdetail.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.R
import com.sollenex.android.stock.stockdetail.model.NewsTabLabel

class NewsTabLabelAdapter :
    BaseQuickAdapter<NewsTabLabel, NewsTabLabelAdapter.TabLabelHolder>(R.layout.item_stock_detail_composite_news_tab) {
    class TabLabelHolder(view: View?) : BaseViewHolder(view) {
        val labelView: TextView? = view?.findViewById(R.id.tv_label)
    }

    interface OnTabClickListener {
        fun onTabClick(position: Int)
    }

    private var tabLabel: OnTabClickListener? = null

    override fun convert(holder: TabLabelHolder?, item: NewsTabLabel?) {
        bindItem(holder, item)
    }

    protected fun bindItem(holder: TabLabelHolder?, item: NewsTabLabel?) {
        // A null item returns before any binding, so the row keeps whatever text and click handler
        // it had before.
        if (item == null) return
        holder?.labelView?.text = item.label
        holder?.itemView?.setOnClickListener {
            tabLabel?.onTabClick(holder.adapterPosition)
        }
    }
}
