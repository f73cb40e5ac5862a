/*
 * Binds each plate row with its name, a signed-looking percent text and a color that
 * PrivilegeConfig picks from that percent. Tapping a row opens the stock detail for the plate code
 * and reports a TrackEvent. The event carries the symbol and type of the quote given to
 * setStockQuote. That quote is shared by all rows and read only at click time.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.android.stockmodule.model.QuotePlateBean
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

class QuotePlateAdapter :
    BaseQuickAdapter<QuotePlateBean, BaseViewHolder>(R.layout.item_quote_plate) {

    /**
     * Null until setStockQuote is called; while null, the symbol and type properties are sent as
     * null.
     */
    private var stockQuote: StockQuote? = null

    override fun convert(holder: BaseViewHolder?, item: QuotePlateBean?) {
        bindPlate(holder, item)
    }

    protected fun bindPlate(holder: BaseViewHolder?, item: QuotePlateBean?) {
        val tvName = holder!!.getView<TextView>(R.id.tv_name)
        val tvPercent = holder.getView<TextView>(R.id.tv_percent)
        if (item != null) {
            tvName.text=item.name
            // "%s%%" appends a literal percent sign, so a formatted value of 1.23 becomes "1.23%".
            tvPercent.text=String.format("%s%%", StockUtils.formatNumber(item.percent, 2,true,true))
            tvPercent.setTextColor(PrivilegeConfig.getInstance().resolveCode(item.percent))
            // The listener is replaced on every bind, so a recycled view opens the item bound
            // last. A null item leaves the old texts and listener in place.
            holder.itemView.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View?) {
                    StockDetailNavigator.openStockDetail(holder.itemView.context, Stock(item.code), "extra_come_from_type", "0710", null)
                    val trackEvent = TrackEvent(1600, 196)
                    trackEvent.addProperty("symbol", stockQuote?.symbol)
                    trackEvent.addProperty("type", stockQuote?.type?.toString())
                    // Only type 1 and type 2 get a board label; every other type sends an empty
                    // string.
                    trackEvent.addProperty("board_type", if (item.type == 1) "行业" else if(item.type==2) "概念" else "")
                    trackEvent.addProperty("board_name", item.name)
                    EventFacade.report(trackEvent)
                }
            })
        }
    }

    /**
     * No rebind is needed, because rows read this field only when clicked.
     */
    fun setStockQuote(stockQuote: StockQuote?) {
        this.stockQuote = stockQuote
    }
}
