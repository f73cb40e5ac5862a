/*
 * Loads the margin trading stock list for one category through basicApi.getForumMarginList.
 * Results go back to BaseMarginStockFragment through onDataLoaded, and failures through
 * onLoadError.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.MarginListData

/**
 * 融资融券-两融股票列表页面
 */
class MarginStockFragment : BaseMarginStockFragment() {

    companion object {

        /**
         * Stores only max_show_count, category and type, with maxShowCount defaulting to 0; no
         * indCode or band is set.
         */
        fun newInstance(type: Int, category: String, maxShowCount: Int = 0): MarginStockFragment {
            return MarginStockFragment().apply {
                arguments = Bundle().apply {
                    putInt("max_show_count", maxShowCount)
                    putString("category", category)
                    putInt("type", type)
                }
            }
        }
    }

    override fun loadData(pageNum: Int, orderBy: String, order: String) {
        // Sort keys are saved on the instance whatever the outcome of the request.
        this.orderBy = orderBy;
        this.order = order;
        val param = HashMap<String, String>()
        // Only category filters the request, and no ind_code is sent.
        param.put("category", category)
        // The request sends this.pageNum and pageSize; the pageNum argument is passed only to
        // onDataLoaded.
        param.put("page", this.pageNum.toString())
        param.put("size", pageSize.toString())
        param.put("order", order)
        param.put("order_by", orderBy)
        StockClientManager.instance().getBasicApi()
            .getForumMarginList(param,
                object : ResponseListener<MarginListData> {
                    override fun onResponse(response: MarginListData) {
                        // Receives the pageNum argument, not the this.pageNum that was sent as
                        // page.
                        onDataLoaded(pageNum, response)
                    }

                    override fun onErrorResponse(ex: SNBFClientException?) {
                        onLoadError();
                        ErrorNotifier.showError(ex, true)
                    }
                })
    }



}
