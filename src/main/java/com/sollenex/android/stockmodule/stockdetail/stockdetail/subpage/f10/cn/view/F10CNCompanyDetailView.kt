package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.util.AttributeSet
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.HSF10Company
import com.sollenex.android.stockmodule.stockdetail.view.F10CompanyInfoView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

/**
 * The company facts at the top of the CN company info tab: F10CompanyInfoView's rows, filled
 * from the company request (/v5/stock/f10/{market}/company) of the bound quote. A failed request
 * leaves the rows as they are.
 */
class F10CNCompanyDetailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    F10CompanyInfoView(context, attrs) {

    fun bindStockQuote(stockQuote: StockQuote?) {
        val quote = stockQuote ?: return
        setStockQuote(quote)
        StockClientManager.instance().getApi().getCompanyF10(quote.symbol, StockUtils.getMarket(quote.type),
            object : ResponseListener<JsonObject> {
                override fun onResponse(response: JsonObject?) {
                    val company = response?.getAsJsonObject("data")?.getAsJsonObject("company") ?: return
                    setCompanyData(GsonHolder.getGson().fromJson(company, HSF10Company::class.java))
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                }
            })
    }
}
