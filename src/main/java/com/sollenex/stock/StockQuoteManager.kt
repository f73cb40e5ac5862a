/*
 * Keeps one shared StockQuoteManager reachable through the companion instance, so a screen can
 * store stocks, quotes or portfolio stocks before navigating and the next screen can read them
 * without intent extras. Each setter only overwrites the pending reference; the list itself is not
 * copied.
 */
package com.sollenex.stock

import com.sollenex.temp.stock.PortfolioStock
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote

import java.util.ArrayList

/**
 * Hands lists of stocks between screens. Each getter returns the pending list once and then clears it.
 */
class StockQuoteManager private constructor() {

    private var stocks: ArrayList<Stock>? = null
    /**
     * Unlike the lists, getStocks leaves this untouched, and the one-argument setStocks keeps
     * whatever position was set before.
     */
    private var stockPosition: Int = 0
    private var stockQuotes: ArrayList<StockQuote>? = null
    private var portfolioStocks: ArrayList<PortfolioStock>? = null

    fun setStocks(stocks: ArrayList<Stock>) {
        this.stocks = stocks
    }

    fun setStocks(stocks: ArrayList<Stock>, stockPosition: Int) {
        this.stocks = stocks
        this.stockPosition = stockPosition
    }

    fun getStocks(): ArrayList<Stock>? {
        val result = stocks
        stocks = null
        return result
    }

    fun getStockPosition(): Int {
        return stockPosition
    }

    fun setStockQuotes(stockQuotes: ArrayList<StockQuote>) {
        this.stockQuotes = stockQuotes
    }

    fun getStockQuotes(): ArrayList<StockQuote>? {
        val result = stockQuotes
        stockQuotes = null
        return result
    }

    fun setPortfolioStocks(portfolioStocks: ArrayList<PortfolioStock>) {
        this.portfolioStocks = portfolioStocks
    }

    fun getPortfolioStocks(): ArrayList<PortfolioStock>? {
        val result = this.portfolioStocks
        this.portfolioStocks = null
        return result
    }

    /**
     * The companion copies the holder's single instance, so every caller of instance shares the
     * same manager.
     */
    private object InstanceHolder {
        val instance: StockQuoteManager = StockQuoteManager()
    }

    companion object {

        val instance: StockQuoteManager = InstanceHolder.instance
    }
}
