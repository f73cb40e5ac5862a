/*
 * Provides the network side of BaseMarginStockFragment. newInstance packs type and maxShowCount
 * into arguments, and loadData requests one page of the list, sending the result back to
 * onDataLoaded or onLoadError.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.MarginListData

class MarginStockFragment2 : BaseMarginStockFragment() {

    companion object{
        fun newInstance(type: Int, maxShowCount:Int = 0):MarginStockFragment2 {
            val tf = MarginStockFragment2()
            val bundle = Bundle()
            bundle.putInt("max_show_count", maxShowCount)
            bundle.putInt("type", type)
            tf.arguments = bundle
            return tf
        }
    }
    /**
     * Saves orderBy and order for later refreshes. It sends the page, the showLimit size and the
     * sort, but not index; index only travels back to onDataLoaded.
     */
    override fun loadData(index: Int, orderBy: String, order: String) {
        this.orderBy = orderBy
        this.order = order

        val params: MutableMap<String, String> = HashMap()
        params["page"] = pageNum.toString()
        params["size"] = showLimit.toString()
        params["order"] = order
        params["order_by"] = orderBy

        StockModuleManager.getInstance().getBasicApi().getCnMarginList(params, object : ResponseListener<MarginListData> {
            override fun onResponse(response: MarginListData) {
                onDataLoaded(index, response)
            }

            // onLoadError runs first so that paging and the refresh UI are restored before the
            // error is shown.
            override fun onErrorResponse(exception: SNBFClientException?) {
                onLoadError()
                ErrorNotifier.showError(exception, true)
            }
        })
    }
}
