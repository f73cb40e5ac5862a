/*
 * Shows a company introduction under a "公司简介" header, taking the text either as passed in or from
 * a server request. setData stores the quote, the text and needsFetch, then calls render. render
 * binds the header, fills the text or starts the fetch, and sets the text to expand or collapse on
 * tap. The request goes to basicApi.getCompanyF10 with a HostBoundListener built on this view,
 * which implements Liveness. A response with no company object, or a failed request, switches to
 * the empty view.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.google.gson.JsonObject
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.gear.util.JsonFieldReader as JsonUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNCompanyDetailActivity
import com.sollenex.android.stockmodule.view.ExpandableTextView
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNCompanyIntroductionView : FrameLayout, Liveness {

    private val companyIntro: ExpandableTextView by bindView(R.id.company_intro)
    private val mTitle: TabTitleView by bindView(R.id.title)
    private val emptyView: StockEmptyView by bindView(R.id.empty_view)

    /**
     * Reports whether a context is present; this is the Liveness value the HostBoundListener in
     * fetchCompanyIntro is built with.
     */
    override fun isAlive(): Boolean {
        return context != null
    }

    private var stockQuote = StockQuote()
    private var needsFetch: Boolean = true

    private var content: String = ""

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_company_introduction_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_company_introduction_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_company_introduction_view, this)
    }

    fun setData(stockQuote: StockQuote, content: String, needsFetch: Boolean) {
        this.stockQuote = stockQuote
        this.needsFetch = needsFetch
        this.content = content
        render()
    }

    fun render() {
        // Tapping the header opens the detail activity only for CN stocks when needsFetch is set,
        // but the tracking event is reported on every tap.
        mTitle.bind("公司简介", "", needsFetch, object : TabTitleView.ClickListener {
            override fun onClick(view: View?) {
                if (StockUtils.isCnStock(stockQuote.type) && needsFetch) {
                    F10CNCompanyDetailActivity.start(context, stockQuote)
                }
                val f = TrackEvent(1600, 228)
                f.addProperty("name", "公司简介")
                f.addProperty("type", stockQuote.type.toString())
                EventFacade.report(f)
            }
        })
        // When fetching, the content argument is ignored; otherwise it is shown as given, without
        // the trimming or "--" fallback applied to fetched text.
        if (needsFetch) {
            fetchCompanyIntro()
        } else {
            companyIntro.text = content
        }


        // The toggle listener is attached again on every render.
        companyIntro.setOnClickListener {
            companyIntro.toggle()
        }
    }

    private fun fetchCompanyIntro() {
        // A blank symbol returns without a request and without showing the empty view, so the view
        // keeps its previous state.
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }

        val exchange = StockUtils.getExchange(stockQuote.type)

        StockClientManager.instance().basicApi
            .getCompanyF10(stockQuote.symbol, exchange, object : HostBoundListener<JsonObject>(this@F10CNCompanyIntroductionView) {
                override fun onResponse(response: JsonObject?) {
                    if (response == null) {
                        showEmpty()
                    } else {
                        val data = response.getAsJsonObject("data")
                        // String.valueOf gives "null" when data is missing and also when "company"
                        // is absent or JSON null, so all three cases go to showEmpty.
                        if (java.lang.String.valueOf(data?.get("company")) != "null") {
                            val introduction = data.getAsJsonObject("company")
                            // A company object that is an empty "{}" changes neither the text nor
                            // the empty view.
                            if (introduction != null && introduction.toString() != "{}") {
                                emptyView.visibility = View.GONE
                                companyIntro.visibility = View.VISIBLE
                                companyIntro.text = extractText(introduction, "org_cn_introduction")
                            }
                        } else {
                            showEmpty()
                        }

                    }
                }

                // Every client error ends in the empty view.
                override fun onErrorResponse(error: SNBFClientException) {
                    showEmpty()
                }
            })
    }

    fun showEmpty() {
        emptyView.visibility = View.VISIBLE
        companyIntro.visibility = View.GONE
    }

    /**
     * 切掉头部和尾部<=20的空格
     */
    private fun extractText(dataJson: JsonObject, key: String): String {
        var text = JsonUtil.getString(dataJson, key, "--").trim { it <= ' ' }
        text = "\u3000".toRegex().replace(text, "")
        return if (TextUtils.isEmpty(text)) "--" else text
    }
}
