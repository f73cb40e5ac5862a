/*
 * Shows a business analysis screen for one stock, which is passed to start as the "extra_stock"
 * extra. onCreate sets the layout and then reads the quote before setting the title, binding the
 * views and loading data, because all three use stockQuote. The title becomes a named version when
 * the quote has a name. One finance request, made only when a quote exists, feeds both the info
 * view and the business type detail view.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.model.finance.FinanceBean
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNBusinessAnalysisView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNBusinessCustomerSupplierView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNBusinessInfoView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNMainBusinessTypeDetail
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNBusinessAnalysisActivity : StockModuleBaseActivity() {

    companion object {
        /**
         * stockQuote may be null; the screen then shows the generic title and sends no request.
         */
        fun start(context: Context, stockQuote: StockQuote?) {
            var intent = Intent(context, F10CNBusinessAnalysisActivity::class.java)
            intent.putExtra("extra_stock", stockQuote)
            context.startActivity(intent)
        }
    }
    private var stockQuote:StockQuote? = null
    private val businessCustomerSupplierView: F10CNBusinessCustomerSupplierView by bindView(R.id.business_customer_supplier_view)
    private val businessAnalysisView: F10CNBusinessAnalysisView by bindView(R.id.business_analysis_view)
    private val businessTypeDetailView: F10CNMainBusinessTypeDetail by bindView(R.id.business_type_view)
    private val businessInfoView: F10CNBusinessInfoView by bindView(R.id.business_info_view)
    private val scrollView:View by bindView(R.id.scroll_view)
    /**
     * Kept as an Activity so the anonymous response listener can pass the activity to
     * businessTypeDetailView, where this would refer to the listener.
     */
    private val hostActivity:Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_f10_cn_business_analysis)
        readIntent()
        updateTitle()
        bindViews()
        loadData()
    }

    private fun bindViews() {
        // Both views get the quote, which may be null, along with this activity.
        businessAnalysisView.bindQuote(stockQuote,this)
        businessCustomerSupplierView.bind(stockQuote,this)
    }

    private fun updateTitle() {
        var titleText = resources.getString(R.string.stock_business_analysis)
        stockQuote?.let {
            // With an empty or null name the generic stock_business_analysis title stays;
            // otherwise the name is formatted into stock_business_analysis_full.
            if(!TextUtils.isEmpty(it.name)){
                var namedTitle = resources.getString(R.string.stock_business_analysis_full)
                titleText = String.format(namedTitle,it.name)
            }
        }
        setTitle(titleText)
    }

    private fun readIntent() {
        // If there are no extras, stockQuote stays null.
        if(intent != null && intent.extras != null){
            stockQuote = intent.extras!!.getParcelable("extra_stock")
        }
    }

    private fun loadData() {
        requestFinance()
    }

    private fun requestFinance() {
        stockQuote?.let {
            // The market argument is worked out from the quote's type by
            // StockUtils.getFinanceMarket; the true and 5 are passed unchanged.
            StockClientManager.instance().basicApi.
                    getBusinessFinance(it.symbol,true,5, StockUtils.getFinanceMarket(it.type),
                            object : ResponseListener<FinanceBean> {
                                // data can be null and is passed on as it is; the field stockQuote
                                // is used here rather than the let parameter.
                                override fun onResponse(data: FinanceBean?) {
                                    businessInfoView.setBusinessInfo(stockQuote,data)
                                    businessTypeDetailView.update(stockQuote,data,hostActivity)
                                }

                                // Errors are ignored, so the info and type views stay as they were
                                // before the request.
                                override fun onErrorResponse(e: SNBFClientException?) {
                                }
                            })
        }
    }
}
