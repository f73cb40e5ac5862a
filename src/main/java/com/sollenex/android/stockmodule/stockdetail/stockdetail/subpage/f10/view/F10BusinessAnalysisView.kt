/*
 * Shows the latest business analysis text for one stock as a titled card, with an empty-state
 * container in its place when nothing can be loaded. bind stores the host fragment and quote,
 * draws the title with no date, then calls loadAnalysis, which requests JSON from the basic API by
 * symbol and market string. A response with items fills the title date and the body from the first
 * item, while a null response or an error switches to the empty container. refresh repeats the
 * request and sends nothing before bind has set a quote.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.base.SnowBall
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10BusinessAnalysisView : FrameLayout, Liveness {

    private val emptyErrorViewContainer: LinearLayout by bindView(R.id.empty_view_for_all)
    private val emptyErrorView: TabTitleView by bindView(R.id.empty_data_ll)

    private var stockQuote: StockQuote? = null

    private val tabTitleView: TabTitleView by bindView(R.id.business_analysis_title)
    private val businessAnalysisTextView: TextView by bindView(R.id.business_analysis_content)

    private var fragment: AppBaseFragment? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.fragment_f10_business_analysis, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.fragment_f10_business_analysis, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.fragment_f10_business_analysis, this)
    }

    /**
     * The title is drawn at once with an empty date so the card has a header while the request is
     * pending; a later response with a report date redraws it.
     */
    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        showTabTitle("经营评述", "")
        loadAnalysis()
    }

    private fun showTabTitle(title: String, date: String) {
        // Each call replaces the title, date and click listener. A click opens the analysis page
        // for the quote's symbol and market, then reports a tracking event carrying the same title
        // and the quote type.
        tabTitleView.bind(title, date, true, object : TabTitleView.ClickListener {
            override fun onClick(view: View) {
                DefaultUrlOpener.open(
                    context,
                    SnowBall.buildUrl("/stock/analysis?symbol=" + stockQuote!!.symbol + "&type=" + StockUtils.getMarket(
                        stockQuote!!.type
                    ))
                )

                val event = TrackEvent(1600, 89)
                event.addProperty("bar_name", "经营评述")
                event.addProperty("type", stockQuote?.type.toString())
                EventFacade.report(event)
            }
        })
    }

    private fun loadAnalysis() {
        // 基本数据不能空，保护
        val stockQuote = this.stockQuote ?: return

        val typeStr = StockUtils.getMarket(stockQuote.type)

        val api = StockModuleManager.getInstance().basicApi
        api.getBusinessAnalysisJson(stockQuote.symbol, typeStr,
            object : HostBoundListener<JsonObject?>(this) {
                override fun onResponse(obj: JsonObject?) {

                    if (obj == null) {
                        updateVisibility(true)
                        return
                    }

                    val dataJson = obj!!.getAsJsonObject("data")
                    val items = dataJson.getAsJsonArray("items")
                    // All three checks must pass before anything changes: items present, not
                    // serialized as {}, and at least one element. An empty array such as [] leaves
                    // visibility and text as they were, showing neither content nor the empty
                    // state anew.
                    if (items != null && !TextUtils.equals("{}", items.toString()) && items.size() > 0) {
                        updateVisibility(false)
                        val firstItem = items.get(0)
                        val firstItemJson = firstItem.asJsonObject
                        // 处理日期
                        val reportDate = JsonFieldReader.getString(firstItemJson, "report_date", "--")
                        if (!(TextUtils.isEmpty(reportDate) || TextUtils.equals(reportDate, "--"))) {
                            showTabTitle("经营评述", reportDate)
                        }
                        // 处理内容
                        val content = JsonFieldReader.getString(firstItemJson, "operating_analysis_explain", "--")
                        if (!(TextUtils.isEmpty(content) || TextUtils.equals(content, "--"))) {
                            businessAnalysisTextView.text = content
                        }
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    updateVisibility(true)
                }
            })
    }

    /**
     * The text view and the empty container are always set to opposite states, so exactly one of
     * them is visible after this call.
     */
    private fun updateVisibility(isEmpty: Boolean) {
        businessAnalysisTextView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        emptyErrorViewContainer.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    fun refresh() {
        loadAnalysis()
    }

    /**
     * False before bind, or when the bound fragment reports it is not alive.
     */
    override fun isAlive(): Boolean {
        return fragment?.isAlive() ?: false
    }
}
