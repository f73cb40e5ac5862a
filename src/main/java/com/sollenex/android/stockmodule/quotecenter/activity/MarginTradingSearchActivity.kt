/*
 * Reuses the parent stock-search screen for margin-trading lookups. After the parent's onCreate
 * runs, it relabels the title and the search hint. Picking a stock builds a quote from it and
 * opens the single-stock margin screen.
 */
package com.sollenex.android.stockmodule.quotecenter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.sollenex.android.stockmodule.R
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote

class MarginTradingSearchActivity : HSBigDealSearchStockActivity() {

    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, MarginTradingSearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = findViewById<TextView>(R.id.tv_title)!!
        title.text = "融资融券"

        searchInput?.hint = "查询个股融资融券数据"
    }

    override fun onSelect(stock: Stock) {
        // Only the symbol and name are carried over from the chosen stock. No other quote fields
        // are set.
        var quote = StockQuote().apply {
            symbol = stock.symbol
            name = stock.name
        }
        SingleStockMarginActivity.start(this, quote)
    }
}
