/*
 * Shows a stock's dividend detail in three list sections, titled from the dividend, additional and
 * allots string resources. onCreate reads the stock from the intent and sets the title. It then
 * binds each section with its title, a fixed section number and no items, so the sections appear
 * before the request returns. fetchDividend asks for the detail once. A non-null result rebinds
 * each section with the same title and number plus its own item list; a failure leaves the initial
 * sections as they are.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.model.F10DividendBean
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNRecyclerView
import com.sollenex.temp.stock.StockQuote

class F10CNDividendActivity: StockModuleBaseActivity() {

    private val dividendRecycler: F10CNRecyclerView by bindView(R.id.dividend_recycler)
    private val allotsRecycler: F10CNRecyclerView by bindView(R.id.allots_recycler)
    private val additionalRecycler: F10CNRecyclerView by bindView(R.id.additional_recycler)

    private var stockQuote = StockQuote()

    companion object {
        fun start(context: Context, quote: StockQuote?) {
            val intent = Intent(context, F10CNDividendActivity::class.java)
            // Stored under the same key that readIntent checks for.
            intent.putExtra("extra_stock", quote)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_f10_cn_devidend)

        // Must run before setupTitle and fetchDividend, because both read stockQuote.
        readIntent()
        setupTitle()
        initTabs()

        fetchDividend()
    }

    private fun fetchDividend(){
        val api = StockClientManager.instance().basicApi
        // One response fills all three sections.
        api.getCnDividendDetail(stockQuote.symbol, object : ResponseListener<F10DividendBean> {

            override fun onResponse(result: F10DividendBean?) {
                handleDividend(result)
            }

            private fun handleDividend(resultBean: F10DividendBean?) {
                // A null result changes nothing, so the empty sections bound in initTabs stay on
                // screen.
                if (resultBean != null) {
                    // Each section is bound with the same number it got in initTabs: 1 for
                    // dividend, 2 for additional and 3 for allots.
                    dividendRecycler.bindData(resources.getString(R.string.stock_f10_cn_dividend),1,
                            resultBean.dividendItemList)
                    additionalRecycler.bindData(resources.getString(R.string.stock_f10_cn_additional),2,
                            resultBean.addtionItemList)
                    allotsRecycler.bindData(resources.getString(R.string.stock_f10_cn_allots),3,
                            resultBean.allotItemList)
                }
            }

            // Errors are ignored, which leaves the empty sections from initTabs in place.
            override fun onErrorResponse(error: SNBFClientException?) {

            }
        })
    }


    private fun initTabs(){
        // Binding with null items before any data arrives shows each section's title while the
        // request is still running.
        dividendRecycler.bindData(resources.getString(R.string.stock_f10_cn_dividend),1,null)
        additionalRecycler.bindData(resources.getString(R.string.stock_f10_cn_additional),2,null)
        allotsRecycler.bindData(resources.getString(R.string.stock_f10_cn_allots),3,null)

    }

    private fun setupTitle() {
        val title = resources.getString(R.string.stock_f10_cn_dividend_title)
        // The stock name fills the placeholder in the title resource.
        val formattedTitle = String.format(title, stockQuote.name)
        setTitle(formattedTitle)
    }

    private fun readIntent() {
        if (intent != null && intent.hasExtra("extra_stock")) {
            stockQuote = intent.getParcelableExtra<StockQuote>("extra_stock")!!
        }
    }

}
