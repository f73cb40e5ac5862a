/*
 * Hands a fetched large-order model to its manager. It drops null models and any response whose
 * tag differs from the symbol of the stock it was requested for.
 */
package com.sollenex.android.stockchart.view.stockpankou.manager

import com.sollenex.android.stockchart.api.ChartCallback
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.LargeOrderModel

class LargeOrderDataCallback(private val origin: ChartStock, tag: String, private val manager: LargeOrderViewManager) : ChartCallback<LargeOrderModel>(tag) {

    override fun onSuccess(model: LargeOrderModel?) {
        if (model != null && tag == origin.symbol) {
            manager.bindData(model)
        }
    }

    /**
     * Errors are dropped with no change to the view.
     */
    override fun onError(e: Exception?) {

    }
}
