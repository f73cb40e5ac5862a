/*
 * Groups the callback interfaces used by trade screens. TradeDataListener extends
 * QuoteChartListener with stock info and trust deed events. TradeViewCallback extends
 * TradeMessageListener, itself a Presenter, adding quote, symbol and refresh callbacks and a
 * readable list of trust deeds, so implementers must supply every parent's members too.
 */
package com.sollenex.xueying.trade.callback

import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.temp.classes.Presenter
import com.sollenex.temp.stock.StockQuote
import com.sollenex.xueying.trade.model.IbMargin
import com.sollenex.xueying.trade.model.TradableStockInfo
import com.sollenex.xueying.trade.model.TrustDeed

interface TradeCallbacks {
    interface QuoteChartListener {
        fun onQuoteUpdated(quote: StockQuote, chartStock: ChartStock)

        fun setLoading(loading: Boolean)
    }

    interface TradeDataListener : QuoteChartListener {
        fun onStockInfo(info: TradableStockInfo)

        fun onDeedChanged(margin: IbMargin?, flag: Boolean)

        fun onDeedsLoaded(deeds: ArrayList<TrustDeed>)
    }

    interface TradeViewCallback : TradeMessageListener {
        fun onQuote(quote: StockQuote)

        fun onSymbolChanged(symbol: String)

        fun onRefresh()

        val trustDeeds: ArrayList<TrustDeed>
    }

    interface TradeMessageListener : Presenter {
        fun onMessage(message: String)
    }
}
