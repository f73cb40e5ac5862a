/*
 * Fetches quote lists from two sources and passes non-empty results to the attached view through
 * showQuotes. loadHourlyQuotes queries the stock client's basic API. loadQuotes uses the shared
 * HTTP client and fills in missing symbols before passing the list on. Both callbacks drop empty
 * lists and ignore errors, so the view changes only on a successful, non-empty response.
 */
package com.sollenex.android.community.home.hot.toplist.presenter

import com.sollenex.android.base.ApiManager
import com.sollenex.android.community.home.hot.toplist.contract.TopListContract
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.TopListQuote

class TopListPresenter : TopListContract.HotStockPresenter() {

    override fun loadHourlyQuotes() {
        val stockClientManager = StockClientManager.instance()
        stockClientManager.getBasicApi().screenStockQuotesByOrder("hot_1h", null, null, "value", "desc",
                1, 7, object : ResponseListener<ArrayList<TopListQuote>> {
            override fun onResponse(response: ArrayList<TopListQuote>) {
                // An empty list returns without calling the view, and the safe call on view also
                // skips delivery when no view is attached.
                if (response.isNotEmpty()) {
                    view?.showQuotes(response)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {}
        })
    }

    override fun loadQuotes() {
        ApiManager.getHttpClient().fetchHotQuotes(object : ResponseListener<ArrayList<TopListQuote>> {

            override fun onResponse(response: ArrayList<TopListQuote>) {
                if (response.isNotEmpty()) {
                    // Fall back to the code when a quote has no symbol
                    for (quote in response) {
                        if (quote.symbol == null && quote.code != null) {
                            // Edits the response objects in place, so the view receives this same
                            // list with the symbols filled in.
                            quote.symbol = quote.code
                        }
                    }
                    view?.showQuotes(response)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {}
        })
    }
}
