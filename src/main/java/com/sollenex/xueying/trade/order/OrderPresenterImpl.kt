/*
 * Loads the order screen's data through asynchronous requests and feeds each result to the
 * TradeDataListener passed in as container. Each callback method starts one request with a
 * HostBoundListener bound to the activity, and the response is converted and forwarded. Most
 * failures still forward a fallback value, so the screen gets an answer. onRefresh fills
 * trustDeeds, onQuote caches the latest stock info in currentStock, and start() and destroy() do
 * nothing.
 */
package com.sollenex.xueying.trade.order

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.router.RouterFacade
import com.sollenex.android.client.HostBoundListener
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.temp.stock.StockQuote
import com.sollenex.xueying.trade.OrderFullActivityV2
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.callback.TradeCallbacks
import com.sollenex.xueying.trade.dispatch.TradeGateway
import com.sollenex.xueying.trade.dispatch.TradeService
import com.sollenex.xueying.trade.model.IbMargin
import com.sollenex.xueying.trade.model.TradableStockInfo
import com.sollenex.xueying.trade.model.TradeInfo
import com.sollenex.xueying.trade.model.TrustDeed
import com.sollenex.xueying.trade.util.StockConverter

class OrderPresenterImpl
/**
 * @param container 用于接收回调
 */
(
        private val orderActivity: OrderFullActivityV2, val container: TradeCallbacks.TradeDataListener, private val tradeAccount: TradeAccount) : TradeCallbacks.TradeViewCallback {

    override fun destroy() {}

    // Replaced as a whole on each refresh whose response carries a list; otherwise the previous
    // deeds are kept.
    override var trustDeeds: ArrayList<TrustDeed> = ArrayList()
    // Set by onQuote once its response or error arrives, on both paths.
    var currentStock: TradableStockInfo? = null

    /**
     * 刷新订单列表
     */
    override fun onRefresh() {
        // One request: page 1 with up to 1000 entries under the "ALL" filter, so entries past the
        // first 1000 are not loaded.
        TradeGateway.getFilteredPage(tradeAccount, "ALL", 1, 1000, object : HostBoundListener<JsonObject>(orderActivity) {
            override fun onResponse(response: JsonObject?) {
                // A null body sends nothing to the container.
                if (response == null) {
                    return
                }
                // Without a "list" field the old trustDeeds are sent to the container again.
                if (response["list"] != null) {
                    // The anonymous TypeToken subclass keeps the ArrayList<TrustDeed> type
                    // argument for Gson.
                    trustDeeds = GsonHolder.defaultGson().fromJson(response["list"].asJsonArray, object : TypeToken<ArrayList<TrustDeed>>() {}.type)
                }
                container.onDeedsLoaded(trustDeeds)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // API errors are dropped quietly; in both error branches the container gets no
                // callback.
                if (error is SNBFApiError) {
                    return
                }
                ErrorNotifier.reportError(error, true)
            }
        })
    }

    override fun onMessage(symbol: String) {
        // Without the "App" plugin no request is made and the container hears nothing.
        val plugin = RouterFacade.getPlugin<CoreMethodProvider>("App")
        if (plugin != null) (plugin as CoreMethodProvider).stockManager.getStockQuote(symbol, object : HostBoundListener<StockQuote?>(orderActivity) {
            override fun onResponse(response: StockQuote?) {
                handleQuote(response!!)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Fallback quote that uses the symbol as its name as well, so the screen still has
                // something to show.
                val quote = StockQuote()
                quote.symbol = symbol
                quote.name = symbol
                val stock = ChartStock()
                stock.symbol = quote.symbol
                stock.name = quote.name
                container.onQuoteUpdated(quote, stock)
                // The container gets the placeholder quote; only non-API errors reach the user.
                if (error !is SNBFApiError) {
                    ErrorNotifier.showError(error)
                }
            }

            fun handleQuote(stockQuote: StockQuote) {
                container.onQuoteUpdated(stockQuote, StockConverter.toChartStock(stockQuote))
            }
        })
    }

    override fun onQuote(quote: StockQuote) {
        TradeService.getInstance().queryTradableStock(quote.symbol, object : HostBoundListener<TradableStockInfo?>(orderActivity) {
            override fun onResponse(response: TradableStockInfo?) {
                handleStock(response)
            }

            fun handleStock(response: TradableStockInfo?) {
                // The quote given to onQuote is stored on the response before it is cached and
                // forwarded.
                response!!.stock = quote
                currentStock = response
                container.onStockInfo(response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Fallback with an empty TradeInfo so listeners get a non-null trade; unlike the
                // other handlers, this one reports every error, API errors included.
                val info = TradableStockInfo()
                info.stock = quote
                val trade = TradeInfo()
                info.trade = trade
                currentStock = info
                container.onStockInfo(info)
                ErrorNotifier.reportError(error, true)
            }
        })
    }

    /**
     * symbol变化的时候
     */
    override fun onSymbolChanged(symbol: String) {
        TradeService.getInstance().getMarginInfo(symbol, object : HostBoundListener<IbMargin?>(orderActivity) {
            override fun onResponse(response: IbMargin?) {
                handleMargin(response)
            }

            fun handleMargin(ibMargin: IbMargin?) {
                // true marks a loaded margin; the error branch sends null with false.
                container.onDeedChanged(ibMargin, true)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                container.onDeedChanged(null, false)
            }
        })
    }

    override fun start() {}
}
