/*
 * Shows OldPortFolio beans as a flat RecyclerView list with one row layout and no title rows, so
 * adapter positions equal beanList indices. Binding fills the name and code, and
 * QuoteTextFormatter fills the text and colour of the two value columns. Tapping a row opens the
 * stock detail screen over the whole list and reports a tracking event.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.AppContext
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.util.StockDataUtils
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig

class SimpleFolioAdapter(
    private val beanList: ArrayList<OldPortFolio>,
    private val title: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as SimpleFolioViewHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(group, viewType)
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    fun createHolder(viewGroup: ViewGroup, viewType: Int): SimpleFolioViewHolder {
        return SimpleFolioViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.quote_center_list_content_item_common, viewGroup, false)
        )
    }

    override fun getItemCount(): Int {
        return this.beanList.size
    }

    fun bindHolder(viewHolder: SimpleFolioViewHolder, i: Int) {

        // Positions past the end of beanList are skipped, leaving the holder as it was.
        if (i < this.beanList.size) {
            val bean = this.beanList[i]

            viewHolder.nameView?.text = bean.name
            viewHolder.codeView?.text = bean.symbol

            // The bean field is named by key, "current" for column two and "percent" for column
            // three, and the colour calls also receive the PrivilegeConfig instance.
            QuoteTextFormatter.bindPortfolioValue(viewHolder.columnTwoView, bean, "current")
            QuoteTextFormatter.bindPortfolioValue(viewHolder.columnThreeView, bean, "percent")

            QuoteTextFormatter.bindPortfolioColor(viewHolder.columnTwoView,
                PrivilegeConfig.getInstance(),
                bean,
                "current")
            QuoteTextFormatter.bindPortfolioColor(viewHolder.columnThreeView,
                PrivilegeConfig.getInstance(),
                bean,
                "percent")

            // The listener is replaced on each bind and keeps this bind's position i. At tap time
            // i indexes a Stock list rebuilt from beanList.
            viewHolder.itemView.setOnClickListener {
                openStockPage(StockDataUtils.portfolioToStocks(this.beanList), i)
            }
        }
    }

    /**
     * Opens the detail list with the new-task flag, which Android requires outside an activity
     * context, and a fixed list type code instead of a mapped one.
     */
    private fun openStockPage(list: List<Stock>, index: Int) {
        StockDetailNavigator.openStockDetailList(
            AppContext.AppContextHolder as Context,
            list as ArrayList<Stock>,
            index,
            "extra_come_from_type",
            "030902",
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
        // The event records the tab title, the symbol at index, a fixed type label and source "2".
        val trackEvent = TrackEvent(2800, 122)
        trackEvent.addProperty("tab", this.title)
        trackEvent.addProperty("symbol", list[index].symbol)
        trackEvent.addProperty("type", "\u65B0\u4E09\u677F")
        trackEvent.addProperty("source", "2")
        EventFacade.report(trackEvent)
    }

    /**
     * Returns the backing list itself, so edits made through it show only after the adapter is
     * notified.
     */
    fun getBeanList(): ArrayList<OldPortFolio> {
        return this.beanList
    }


    /**
     * The lookups are nullable, so binding uses safe calls and skips any view the layout lacks.
     */
    inner class SimpleFolioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView? = itemView.findViewById(R.id.stock_name)
        val codeView: TextView? = itemView.findViewById(R.id.stock_code)

        val columnTwoView: TextView? = itemView.findViewById(R.id.column_two)
        val columnThreeView: TextView? = itemView.findViewById(R.id.column_three)
    }
}
