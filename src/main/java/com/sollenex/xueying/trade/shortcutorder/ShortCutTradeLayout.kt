/*
 * Hosts the quick-trade area of a stock detail screen. It inflates the tab indicator and the order
 * list, position and history panels, and registers the three panels as item listeners of a
 * TabChangeDispatcher built on the indicator. setStockQuote decides visibility from the login
 * state and from whether the stock can be traded here. Only when the area stays visible does it
 * pass the quote on to all three panels.
 */
package com.sollenex.xueying.trade.shortcutorder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.sollenex.android.commonui.tab.TabChangeDispatcher
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.TradeNavigator
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager

class ShortCutTradeLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var contentView: View? = null
    private var stockQuote: StockQuote? = null
    init {
        initView()
    }

    private fun initView() {
        setVisibility(View.VISIBLE)
        contentView = View.inflate(context, R.layout.xy_stock_detail_trade_layout, null)
        addView(contentView, -1, -2)
        // The dispatcher wraps the indicator, and each panel found by id in the inflated layout is
        // added as an item listener.
        val tabChangeDispatcher =
                TabChangeDispatcher(findViewById<ShortCutTradeIndicator>(R.id.orderIndicator))
        tabChangeDispatcher.addItemListener(findViewById<ShortCutOrderListLayout>(R.id.shortCutOrderListLayout))
        tabChangeDispatcher.addItemListener(findViewById<ShortCutPositionLayout>(R.id.shortCutPositionLayout))
        tabChangeDispatcher.addItemListener(findViewById<ShortCutHistoryLayout>(R.id.shortCutHistoryLayout))
    }

    fun setStockQuote(stockQuote: StockQuote) {
        // Being logged out hides the area; once logged in, a hidden area is made visible again
        // before the tradability check.
        if (!XYTradeAccountManager.getInstance()!!.isLoggedIn()) {
            visibility = View.GONE
        } else if (XYTradeAccountManager.getInstance()!!.isLoggedIn() && (visibility == View.GONE)) {
            visibility = View.VISIBLE
        }

        // A logged-out user stops here, so the panels keep their previous quote.
        if (visibility == View.GONE) {
            return
        }
        // An untradable or excluded-type quote hides the area without touching the panels; the
        // position panel fetches nothing until some quote has been set.
        if (!TradeNavigator.isTradable(stockQuote) || StockUtils.isExcludedType(
                        stockQuote.type
                )
        ) visibility = View.GONE else  {
            setVisibility(View.VISIBLE)
            this.stockQuote = stockQuote
            findViewById<ShortCutPositionLayout>(R.id.shortCutPositionLayout)!!.setStockQuote(this.stockQuote!!)
            findViewById<ShortCutOrderListLayout>(R.id.shortCutOrderListLayout).setStockQuote(this.stockQuote!!)
            findViewById<ShortCutHistoryLayout>(R.id.shortCutHistoryLayout).setStockQuote(this.stockQuote!!)
        }
    }
}
