/*
 * Loads a margin stock list filtered by category and industry code through
 * basicApi.getForumMarginStockList. Results go back to BaseMarginStockFragment through
 * onDataLoaded, and failures through onLoadError.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.MarginListData

class MarginListFragment : BaseMarginStockFragment() {
    companion object {
        /**
         * maxShowCount defaults to 0, and unlike MarginStockFragment this also stores indCode and
         * sets band to true.
         */
        fun newInstance(type: Int, category: String, indCode: String, maxShowCount: Int = 0): MarginListFragment {
            return MarginListFragment().apply {
                arguments = Bundle().apply {
                    putInt("max_show_count", maxShowCount)
                    putString("indCode", indCode)
                    putString("category", category)
                    putInt("type", type)
                    putBoolean("band", true)
                }
            }
        }
    }

    override fun loadData(pageNum: Int, orderBy: String, order: String) {
        // Sort keys are saved on the instance before the request is sent, so they are kept whether
        // the request succeeds or fails.
        this.orderBy = orderBy;
        this.order = order;
        val param = HashMap<String, String>()
        param.put("category", category)
        param.put("ind_code", indCode)
        // The request sends this.pageNum and pageSize; the pageNum argument is passed only to
        // onDataLoaded.
        param.put("page", this.pageNum.toString())
        param.put("size", pageSize.toString())
        param.put("order", order)
        param.put("order_by", orderBy)

        StockClientManager.instance().getBasicApi()
                .getForumMarginStockList(param,
                        object : ResponseListener<MarginListData> {
                            override fun onResponse(response: MarginListData) {
                                // onDataLoaded receives the pageNum argument, not the this.pageNum
                                // that was sent as page.
                                onDataLoaded(pageNum, response)
                            }

                            override fun onErrorResponse(ex: SNBFClientException?) {
                                // Failures go to onLoadError first, and then ErrorNotifier shows
                                // the exception.
                                onLoadError();
                                ErrorNotifier.showError(ex, true)
                            }
                        })
    }
}
