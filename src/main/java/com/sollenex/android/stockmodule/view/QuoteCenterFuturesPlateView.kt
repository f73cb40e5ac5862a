/*
 * Shows one futures group as a titled grid of quotes with three columns. createView builds the
 * grid and its adapter, and bindData must run after it. bindData sets the title and hands the
 * group's quote list and type name to FuturesPlateAdapter. It also makes the title open
 * InternationalFuturesFragment for that group. The adapter fills each FuturesViewHolder with the
 * quote's name, price and change text, colored by the sign of the change, and each cell opens that
 * quote's stock detail page. Both kinds of click report a TrackEvent through EventFacade.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockSingleFragmentActivity
import com.sollenex.android.stockmodule.model.FuturesType
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.adapter.QuoteTextFormatter
import com.sollenex.android.stockmodule.quotecenter.fragment.InternationalFuturesFragment
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

class QuoteCenterFuturesPlateView(context: Context) : QuoteCenterModuleBaseView(context) {
    private var recyclerView: RecyclerView? = null
    private var adapter: FuturesPlateAdapter? = null
    private var titleView: TextView? = null

    override fun createView(inflater: LayoutInflater?, context: Context) {
        contentView = inflater?.inflate(R.layout.quote_center_industry_view, null)
        recyclerView = contentView.findViewById<View>(R.id.recycler_view) as RecyclerView
        val layoutManager = GridLayoutManager(context, 3)
        recyclerView?.setLayoutManager(layoutManager)
        // With nested scrolling off, the grid does not join nested scrolling with a scrolling
        // parent.
        recyclerView?.setNestedScrollingEnabled(false)
        titleView = contentView.findViewById(R.id.common_title)
        adapter = FuturesPlateAdapter()
        recyclerView?.setAdapter(adapter)
    }

    /**
     * Needs createView to have run first: titleView and adapter are null before that, and the safe
     * calls then skip the title, the data and the click listener without any error.
     */
    fun bindData(bean: FuturesType) {
        val typeName = bean.getTypeName()
        titleView?.setText(typeName)
        adapter?.setData(bean.getList(), bean.getTypeName())
        // The listener captures this bean, so each bindData call replaces it with one that opens
        // the fragment for the newest group's type.
        titleView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (contentView.getContext() != null) {
                    val args = Bundle()
                    // KEY_TYPE carries the group's numeric type to InternationalFuturesFragment
                    // through the Bundle.
                    args.putInt("KEY_TYPE", bean.getType())
                    val intent = StockSingleFragmentActivity.createIntentWithParams(
                        contentView.getContext(),
                        InternationalFuturesFragment::class.java,
                        args
                    )
                    contentView.getContext().startActivity(intent)
                }

                // The event is reported even when the context check above fails and no screen is
                // opened; board_type holds the title as it was at bind time.
                val trackEvent = TrackEvent(2800, 31)
                trackEvent.addProperty("board_type", typeName)
                trackEvent.addProperty("tab", "国际期货")
                EventFacade.report(trackEvent)
            }
        })
    }

    inner class FuturesPlateAdapter : RecyclerView.Adapter<FuturesViewHolder>() {
        private var items: List<TopListQuote>? = null
        private var typeName = ""
        /**
         * Replaces the whole list and redraws every cell; typeName is kept for the cells' click
         * events.
         */
        fun setData(list: List<TopListQuote>, name: String) {
            typeName = name
            this.items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): FuturesViewHolder {
            val v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.quote_center_futures_plate_item,
                parent,
                false
            )
            return FuturesViewHolder(v)
        }

        override fun onBindViewHolder(holder: FuturesViewHolder, i: Int) {
            // A position past the end of the list, or any position while items is null, leaves the
            // holder as it is.
            if (i < (if (items != null) items!!.size else 0)) {
                val quote = items?.get(i)
                // Copied into a local so each cell's click listener reports the type name set when
                // the cell was bound, even if setData changes it later.
                val typeName = this.typeName
                if (quote != null) {
                    holder.nameView.setText(quote.getName())

                    // 格式化现价
                    QuoteTextFormatter.setTickedPriceText(holder.currentView, quote.getCurrent(), quote.getTickSize())

                    // 设置颜色
                    QuoteTextFormatter.bindTopListColor(
                        holder.currentView, PrivilegeConfig.instance(), quote,
                        "percent"
                    )
                    val change = quote.getChange()
                    // A missing change shows "--"; otherwise the change is formatted with the tick
                    // size, or with 0.0 when the quote has none.
                    val valueStr: String? = if (change == null) "--" else StockUtils.formatChangeText(
                        if (quote.getTickSize() != null) quote.getTickSize() as Double else 0.0,
                        change as Double, true
                    )
                    val percentStr = formatPercent(quote.getPercent())
                    // Example: a change text followed by a percent of 2.345 shows that change
                    // text, two spaces, then "+2.35%".
                    holder.percentView.setText("$valueStr  $percentStr")
                    // Runs after bindTopListColor and so decides the final color. A null or zero
                    // change takes the equal color, and any other change goes to resolveCode. The
                    // price and change text share this color.
                    val color =
                        if ((if (change == null) 0.0 else change) == 0.0) PrivilegeConfig.instance().getEqualCode() else PrivilegeConfig.instance()
                            .resolveCode(change)
                    holder.currentView.setTextColor(color)
                    holder.percentView.setTextColor(color)

                    // The listener is set again on every bind, so a recycled holder opens the
                    // quote it currently shows.
                    holder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            StockDetailNavigator.openStockDetail(
                                holder.itemView.getContext(),
                                Stock(quote.getSymbol()),
                                "extra_come_from_type",
                                "381",
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            )

                            val trackEvent = TrackEvent(2800, 122)
                            trackEvent.addProperty("type", "国际期货")
                            trackEvent.addProperty("tab", typeName)
                            trackEvent.addProperty("source", "1")
                            trackEvent.addProperty("symbol", quote.getSymbol())
                            EventFacade.report(trackEvent)
                        }
                    })
                }
            }
        }

        override fun getItemCount(): Int {
            // Null items count as an empty grid.
            return if (items != null) items!!.size else 0
        }

        private fun formatPercent(percent: Double?): String {
            // Examples: null gives "--", 0.0 gives "0.00%" with no sign, 1.234 gives "+1.23%" and
            // -0.5 gives "-0.50%".
            return if (percent == null) "--" else if (percent == 0.0)
                String.format("%.2f%%", percent)
            else
                String.format("%+.2f%%", percent)
        }
    }

    inner class FuturesViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder; if an id is missing from the item layout, the !!
         * throws when the holder is created.
         */
        val nameView: TextView = itemView.findViewById<TextView>(R.id.name)!!
        val currentView: TextView = itemView.findViewById<TextView>(R.id.current)!!
        val percentView: TextView = itemView.findViewById<TextView>(R.id.percent)!!
    }
}
