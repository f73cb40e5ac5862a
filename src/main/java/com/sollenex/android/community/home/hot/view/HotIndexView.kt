/*
 * Shows one market index quote as a tile with its name, price and a change line, colored by the
 * sign of the change, and opens the stock detail list when tapped. bindQuote takes the whole quote
 * list plus a position. This lets the click pass every quote, converted to Stock, to
 * StockDetailNavigator together with the tapped index. Text colors come from
 * StockColor.resolveCode. applyChangeBackground picks the tile background from theme attributes
 * and swaps the red and green choices depending on isVersionChanged.
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.click.DebouncedClickListener
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.util.StockUtils

class HotIndexView : FrameLayout {

    private val rootProp: LinearLayout by bindView(R.id.root)
    private val nameProp: DINTextView by bindView(R.id.index_name)
    private val priceProp: DINTextView by bindView(R.id.index_price)
    private val changeProp: DINTextView by bindView(R.id.index_current_change)

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.item_index_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.item_index_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.item_index_view, this)
    }

    fun bindQuote(stockList: List<StockQuote>, position: Int) {
        // position must be a valid index into stockList, or this line throws. The whole list is
        // kept for the click handler.
        val stockQuote = stockList[position]
        nameProp.text = StockUtils.displayName(stockQuote.symbol)
        priceProp.text = StockUtils.formatNumber(stockQuote.current, 2)
        // The change line shows the change and then the percent with a % suffix, both at two
        // decimals, joined by two spaces.
        val tmpContent = arrayOf<Any>(StockUtils.formatChange(stockQuote.change, 2, true, true),
                StockUtils.formatChange(stockQuote.percent.toDouble(), 2, true, true) + "%")
        changeProp.text = ChartUtils.format("{0}  {1}", *tmpContent)
        val stockColor = StockColor.instance()
        priceProp.setTextColor(stockColor.resolveCode(stockQuote.change))
        changeProp.setTextColor(stockColor.resolveCode(stockQuote.change))
        applyChangeBackground(rootProp, stockQuote.change)
        // Each bind replaces the listener and captures this stockList and position. Taps arrive in
        // onSingleClick.
        rootProp.setOnClickListener(object : DebouncedClickListener(){
            override fun onSingleClick(v: View) {
                StockDetailNavigator.openStockDetailList(this@HotIndexView.context, toStockList(stockList), position, "", "", null)

                val event = TrackEvent(3700, 22)
                // The tracked type is 1-based, so position 0 reports "1".
                event.addProperty("type", (position+1).toString())
                EventManager.getInstance().report(event)
            }
        })
    }

    /**
     * Builds a new list on each click with one Stock per quote in the same order, so position
     * still points at the tapped quote.
     */
    private fun toStockList(list: List<StockQuote>): ArrayList<Stock> {
        val temp = arrayListOf<Stock>()
        for (i in list.indices) {
            temp.add(Stock(list[i]))
        }
        return temp
    }
    /**
     * When isVersionChanged is true, a rise gets the red background and a fall gets the green one.
     * Otherwise the pair is swapped, so a change of 0.5 gives green. A zero change gets gray in
     * both modes.
     */
    private fun applyChangeBackground(view: View, change: Double) {
        if (StockColor.instance().isVersionChanged) {
            if (change > 0) {
                view.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_red_bg, view.context)
            } else if (change < 0) {
                view.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_grn_bg, view.context)
            } else {
                view.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_gray_bg, view.context)
            }
        } else {
            if (change > 0) {
                view.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_grn_bg, view.context)
            } else if (change < 0) {
                view.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_red_bg, view.context)
            } else {
                view.background = DisplayUtils.getThemeDrawable(R.attr.attr_quote_center_market_index_gray_bg, view.context)
            }
        }
    }
}
