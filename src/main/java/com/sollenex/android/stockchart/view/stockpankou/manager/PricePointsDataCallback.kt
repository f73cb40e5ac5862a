/*
 * Writes the price statistics of a fetched price-points model straight into the manager's view
 * adapter. It ignores null models and responses whose tag differs from the requested stock's
 * symbol, and errors leave the view unchanged.
 */
package com.sollenex.android.stockchart.view.stockpankou.manager

import com.sollenex.android.stockchart.api.ChartCallback
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.PricePointsModel

class PricePointsDataCallback(private val origin: ChartStock, tag: String, private val manager: PricePointsViewManager) : ChartCallback<PricePointsModel>(tag) {

    override fun onSuccess(model: PricePointsModel?) {
        if (model != null && tag == origin.symbol) {
            manager.view.setAdapterDate(model.priceStatistics)
        }
    }

    override fun onError(e: Exception?) {

    }
}
