/*
 * Renders a titled list of recommended statuses for a stock, where tapping a row opens that
 * status's page and reports a tracking event.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.base.SnowBall
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter.RecommendStatusAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendStatus
import com.sollenex.temp.stock.StockQuote

internal class RecommendStatusView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        inflate(context, R.layout.stock_detail_hot_recommend_status_view, this)
    }

    /**
     * Each call installs a fresh layout manager and adapter, so earlier rows and listeners are
     * replaced rather than merged. The click handler indexes the same data list the adapter was
     * given, so positions only line up while that list stays unchanged after this call.
     */
    fun showStatuses(title: String, data: ArrayList<RecommendStatus>, stockQuote: StockQuote) {
        (findViewById<View>(R.id.recommend_status_title) as TextView).text = title
        val recyclerView = findViewById<RecyclerView>(R.id.recommend_status)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        val adapter = RecommendStatusAdapter(context)
        // The cast lets the typed list pass as the adapter's generic element type.
        adapter.setNewData(data as List<Any>)
        adapter.setOnItemClickListener { adapter, view, position ->
            val status = data[position]
            // The page path is built as "/" + userId + "/" + id and expanded by
            // SnowBall.snowballFullPath before it is opened.
            DefaultUrlOpener.open(context, SnowBall.snowballFullPath("/" + status.userId + "/" + status.id))
            val trackEvent = TrackEvent(1600, 200)
            trackEvent.addProperty("symbol", stockQuote.symbol)
            trackEvent.addProperty("type", stockQuote.type.toString())
            trackEvent.addProperty("status_id", status.id.toString())
            EventFacade.report(trackEvent)
        }
        recyclerView!!.adapter = adapter
    }
}
