/*
 * Shows a quote header with the current price, the change and the percent change, plus an
 * extended-hours row that appears only for US stocks. The header is built from a layout.
 * updateQuote first decides whether the extended-hours container is visible and fills it, then
 * fills the regular price views. tickSize is shared state between the two steps. Because the
 * extended-hours step runs first, it formats with the tick size kept from the previous quote, and
 * that value is still 0.0 on the first update. Text colors come from stockColor.resolveCode
 * applied to the sign of each change.
 */
package com.sollenex.xueying.trade.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import com.sollenex.xueying.trade.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class OrderTitleBar(context: Context, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {

    /**
     * Holds quote.current from the latest update.
     */
    var nowPrice: Double = 0.0
    /**
     * Keeps the last nonzero tick size seen. At 0.0 the regular prices fall back to plain toString
     * instead of tick-based formatting.
     */
    var tickSize = 0.0
    /**
     * resolveCode(change) supplies the text color used for every price and change view.
     */
    var stockColor = PrivilegeConfig.getInstance()

    init {
        // With a null root the inflated view is not attached, so it is added explicitly below with
        // full width and content height.
        val priceInfoLayout = LayoutInflater.from(context).inflate(R.layout.xy_trade_order_quote_v2, null, true)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(priceInfoLayout, layoutParams)
    }

    /**
     * Order matters: showAfterHours reads tickSize before showRegularViews can update it from this
     * quote.
     */
    fun updateQuote(stockQuote: StockQuote) {
        updateAfterHours(stockQuote)
        showRegularViews(stockQuote)
    }

    private fun updateAfterHours(quote: StockQuote?) {
        if (quote == null) return
        val market = quote.market
        // Only these four market status ids allow the extended-hours row to show.
        val isTrading = market != null && (market.statusId == 2 || market.statusId == 6 || market.statusId == 7 || market.statusId == 8)

        // All four conditions must hold. For example, a US stock with ppCurrent of 0.0 hides the
        // row.
        if (StockUtils.isUsStock(quote.type) && quote.status == 1 && isTrading && quote.ppCurrent != 0.0) {
            findViewById<LinearLayout>(R.id.afterhours_container)!!.visibility = View.VISIBLE
            showAfterHours(quote)
        } else {
            findViewById<LinearLayout>(R.id.afterhours_container)!!.visibility = View.GONE
        }
    }

    private fun showAfterHours(quote: StockQuote) {
        val change = quote.ppChange
        // "+" is added only for strictly positive changes. Negative values already carry their
        // minus sign, and zero gets no prefix.
        val prefix = if (change > 0) "+" else ""

        findViewById<DINTextView>(R.id.afterhours_price)!!.setTextColor(stockColor.resolveCode(change))
        findViewById<DINTextView>(R.id.afterhours_price_change)!!.setTextColor(stockColor.resolveCode(change))
        findViewById<DINTextView>(R.id.afterhours_percent_change)!!.setTextColor(stockColor.resolveCode(change))

        findViewById<DINTextView>(R.id.afterhours_price)!!.text = StockUtils.convertPrice(tickSize, quote.ppCurrent)
        findViewById<DINTextView>(R.id.afterhours_price_change)!!.text = prefix + StockUtils.convertPrice(tickSize, quote.ppChange.toDouble())
        // ppPercent is appended without any rounding, unlike the regular percent, which always
        // shows two decimals.
        findViewById<DINTextView>(R.id.afterhours_percent_change)!!.text = prefix + quote.ppPercent + "%"

        val market = quote.market
        // Status 2 gets the pre-market label, and the other three trading statuses get the
        // post-market label.
        if (market.statusId == 2) {
            findViewById<TextView>(R.id.afterhours_label)!!.text = ResourceUtil.getString(R.string.order_pre_market)
        } else {
            findViewById<TextView>(R.id.afterhours_label)!!.text = ResourceUtil.getString(R.string.order_post_market)
        }

        // The timestamp is shown in the market's own time zone, followed by a fixed zone label
        // from resources.
        val format = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
        format.timeZone = TimeZone.getTimeZone(market.timeZone)
        val timeStr = format.format(Date(quote.ppTimestamp))
        val timeZoneStr = ResourceUtil.getString(R.string.xy_trade_east_us_time)
        findViewById<DINTextView>(R.id.afterhours_timezone)!!.text = "$timeStr $timeZoneStr"
    }

    private fun showRegularViews(quote: StockQuote) {
        val change = quote.percent
        findViewById<DINTextView>(R.id.now_price)!!.setTextColor(this.stockColor.resolveCode(change))
        findViewById<DINTextView>(R.id.now_price_change)!!.setTextColor(this.stockColor.resolveCode(change))
        findViewById<DINTextView>(R.id.now_percent_change)!!.setTextColor(this.stockColor.resolveCode(change))

        nowPrice = quote.current
        // A quote without a tick size keeps the previous one, so formatting stays consistent
        // across updates.
        if (quote.tickSize != 0.0) {
            tickSize = quote.tickSize
        }

        // With no tick size known, a price of 12.5 is shown as "12.5".
        val priceFormatTxt = if (tickSize != 0.0) StockUtils.convertPrice(tickSize, quote.current) else quote.current.toString()
        // The "+" prefix follows quote.percent, not quote.change, and it is only added in the
        // tick-size branch.
        val valueFormatTxt = if (tickSize != 0.0) {
            (if (quote.percent > 0) "+" else "") + StockUtils.convertPrice(tickSize, quote.change)
        } else {
            quote.change.toString()
        }
        // Examples: 1.234 gives "+1.23%", -0.5 gives "-0.50%", and 0 gives "0.00%".
        val percentFormatTxt = if (quote.percent > 0) "+" + DecimalFormat("0.00").format(quote.percent) + "%" else DecimalFormat("0.00").format(quote.percent) + "%"

        this.findViewById<DINTextView>(R.id.now_price)!!.text = priceFormatTxt
        this.findViewById<DINTextView>(R.id.now_price_change)!!.text = valueFormatTxt
        this.findViewById<DINTextView>(R.id.now_percent_change)!!.text = percentFormatTxt
    }

}
