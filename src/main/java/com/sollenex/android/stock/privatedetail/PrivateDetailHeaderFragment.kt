/*
 * Shows the header of a private fund detail screen: manager, profit, chart and metrics views.
 * Creating the view starts two requests whose replies are bound to the metrics and profit views.
 * The host later passes the base info through bindData, which fills the manager and tag views and
 * wires the chart's range and enlarge callbacks. Each reply looks up its target view through the
 * fragment's current view, so a reply that arrives after the view is gone is dropped.
 */
package com.sollenex.android.stock.privatedetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.http.PrivateFundApi
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.privatedetail.model.AnalysisIndicator
import com.sollenex.android.stock.privatedetail.model.PrivateBaseInfo
import com.sollenex.android.stock.privatedetail.model.PrivateLineSeries
import com.sollenex.android.stock.privatedetail.model.ProfitInfo
import com.sollenex.android.stock.privatedetail.views.ManagerInfoView
import com.sollenex.android.stock.privatedetail.views.MetricsView
import com.sollenex.android.stock.privatedetail.views.ProfitChartView
import com.sollenex.android.stock.privatedetail.views.ProfitInfoView
import com.sollenex.temp.AppBaseFragment

class PrivateDetailHeaderFragment : AppBaseFragment() {

    private val managerInfoView: ManagerInfoView by bindView(R.id.managerInfoView)
    private val profitInfoView: ProfitInfoView by bindView(R.id.profitInfoView)
    private val profitChartView: ProfitChartView by bindView(R.id.profitCharView)
    private val metricsView: MetricsView by bindView(R.id.metricsView)
    /**
     * Read from the arguments in onCreateView. It becomes "" when the "symbol" argument is absent,
     * and it is the value the requests send.
     */
    private var symbol: String? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        symbol = arguments?.getString("symbol", "")
        // The request starts before the layout is inflated, so the reply finds its view through
        // view?.findViewById when it arrives rather than through the delegated field.
        PrivateFundApi().fetchAnalysisIndicators(symbol, object : ResponseListener<AnalysisIndicator> {
            override fun onResponse(o: AnalysisIndicator?) {
                val response = o as AnalysisIndicator
                view?.findViewById<MetricsView>(R.id.metricsView)?.bindData(symbol, response)
            }

            // Errors are ignored, leaving the metrics view as it was.
            override fun onErrorResponse(error: SNBFClientException) {
            }
        })
        PrivateFundApi().fetchMetrics(symbol, object : ResponseListener<ProfitInfo> {
            override fun onResponse(o: ProfitInfo?) {
                val response = o as ProfitInfo
                view?.findViewById<ProfitInfoView>(R.id.profitInfoView)?.bindProfitInfo(symbol, response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
            }
        })
        return inflater.inflate(R.layout.fragment_private_detail_header, container, false)
    }

    /**
     * Uses the bindView delegates, so it must be called only once the view exists. Each range
     * change fetches that range's line series and binds it to the chart. The enlarge action opens
     * BigChartActivity with the fund name and symbol and reports a tracking event that carries the
     * symbol.
     */
    fun bindData(symbol: String, response: PrivateBaseInfo) {
        managerInfoView.bindData(symbol, response)
        profitInfoView.bindTags(response)
        profitChartView.callBack = object : ProfitChartView.ProfitChartCallback {
            override fun onRangeChanged(day: String) {
                // A fresh request is made for each range the chart reports, and each reply is
                // bound to the chart when it arrives.
                PrivateFundApi().fetchDay(symbol, day, object : ResponseListener<ArrayList<PrivateLineSeries>> {
                    override fun onResponse(o: ArrayList<PrivateLineSeries>?) {
                        val privateLineSeries = o as ArrayList<PrivateLineSeries>
                        view?.findViewById<ProfitChartView>(R.id.profitCharView)?.bindData(symbol, privateLineSeries)
                    }

                    override fun onErrorResponse(error: SNBFClientException) {
                    }
                })
            }

            override fun onBigChartClick() {
                // Skipped when the fragment has no context, but the tracking event below is still
                // reported.
                context?.let {
                    BigChartActivity.start(it, response.name, symbol)
                }
                TrackEvent(5500, 14).also {
                    it.addProperty("symbol", symbol)
                }
                    .let { EventFacade.report(it) }
            }
        }
        // The callback is installed above first, so a range change reported during this call
        // already has a listener.
        profitChartView.selectAllRange()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Stores the symbol under the same "symbol" key that onCreateView reads, and the framework
         * keeps these arguments across recreation.
         */
        fun newInstance(symbol: String) =
                PrivateDetailHeaderFragment().apply {
                    arguments = Bundle().apply {
                        putString("symbol", symbol)
                    }
                }
    }
}
