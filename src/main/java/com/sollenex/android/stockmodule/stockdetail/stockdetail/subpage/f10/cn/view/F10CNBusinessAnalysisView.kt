/*
 * Shows a stock's business analysis as a switchable list of report dates above an expandable text.
 * bindQuote requests the entries from the basic API, and the success callback passes them to
 * showAnalysis, which fills the title and the text. Choosing another date in the title stores its
 * position in selectedIndex and calls showAnalysis again with the same list. selectedIndex is the
 * only state kept between renders.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.BusinessAnalysis
import com.sollenex.android.stockmodule.view.ExpandableTextView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNBusinessAnalysisView : FrameLayout {

    private val analysisTitleView: SwitchTitleView by bindView(R.id.analysis_title)
    private val analysisInfoTextView: ExpandableTextView by bindView(R.id.analysis_intro)

    /**
     * Index of the entry whose text is shown; it survives later loads and is reset to 0 when a
     * shorter list no longer holds it.
     */
    private var selectedIndex: Int = 0

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.include_f10_cn_business_analysis, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.include_f10_cn_business_analysis, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.include_f10_cn_business_analysis, this)
    }

    fun bindQuote(quote: StockQuote?, activity: Activity) {
        // A null quote sends no request and leaves the current content in place.
        quote ?: return
        loadAnalysis(quote, activity)
    }

    private fun loadAnalysis(quote: StockQuote, activity: Activity) {

        // The result arrives asynchronously in the listener; an error only logs its message, so
        // the view keeps whatever it showed before.
        StockClientManager.instance().
                getBasicApi().getBusinessAnalysis(quote.symbol,
                5,
                StockUtils.getStockTypeParam(quote.type),
                object : ResponseListener<List<BusinessAnalysis>> {

                    override fun onResponse(result: List<BusinessAnalysis>) {

                        showAnalysis(result, activity)
                    }

                    override fun onErrorResponse(ex: SNBFClientException?) {

                        LogManager.error(ex?.message)
                    }
                }
        )
    }

    /**
     * An empty list changes nothing on screen.
     */
    fun showAnalysis(analysisDataList: List<BusinessAnalysis>, activity: Activity) {

        if (!analysisDataList.isEmpty()) {
            val data = arrayListOf<String>()
            // For example, index 3 kept from a five-entry list with a new two-entry list
            // (lastIndex 1) falls back to 0, so the lookups below stay in range.
            if (selectedIndex > analysisDataList.lastIndex) selectedIndex = 0
            analysisDataList[selectedIndex].reportDate
            // One report date per entry, in list order, so a switch position maps to the same list
            // index.
            analysisDataList.indices.mapTo(data) {
                analysisDataList[it].reportDate
            }

            resources.getString(R.string.stock_business_analysis_subtitle).apply {
                analysisTitleView.setData(this, data, activity)
            }
            analysisInfoTextView.text = analysisDataList[selectedIndex].operatingAnalysisExplain
            // The click listener is replaced on every render, so only one toggle runs per tap.
            analysisInfoTextView.setOnClickListener { analysisInfoTextView.toggle() }

            // Switching the report period redraws the view with the chosen entry
            analysisTitleView.setOnSwitchListener(object : SwitchTitleView.OnSwitchListener {
                override fun onSwitch(position: Int) {
                    selectedIndex = position
                    showAnalysis(analysisDataList, activity)
                }
            })
        }
    }
}
