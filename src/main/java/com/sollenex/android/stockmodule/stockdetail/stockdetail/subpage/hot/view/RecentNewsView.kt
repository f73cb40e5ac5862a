/*
 * Shows a short list of recent news for one stock and hides itself when there is nothing to show.
 * Construction inflates the layout, wires a vertical list to a single adapter and appends a footer
 * that opens the full news screen and reports a tracking event. setStockQuote must be called to
 * fill the list: it stores the quote, hands it to the adapter and starts the request whose
 * callback switches this view's visibility.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.StockRecentNewsBean
import com.sollenex.android.stockmodule.stockdetail.activity.StockRecentNewsActivity
import com.sollenex.android.stockmodule.stockdetail.adapter.StockRecentNewsAdapter
import com.sollenex.gear.common.util.ActivityLauncher
import com.sollenex.temp.stock.StockQuote

internal class RecentNewsView : RelativeLayout {
    private var stockQuote: StockQuote? = null
    private lateinit var adapter: StockRecentNewsAdapter

    /**
     * Looks the list up on every access; the non-null assertion throws if the inflated layout
     * lacks this id.
     */
    private val recyclerView: RecyclerView
        get() = this.findViewById<RecyclerView>(R.id.recycler_view)!!

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        inflate(context, R.layout.stock_detail_hot_recent_news_view, this)
        // stockQuote is still null at this point, so the adapter starts without a quote until
        // setStockQuote assigns adapter.quote.
        adapter = StockRecentNewsAdapter(false, stockQuote)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        val footer = LayoutInflater.from(context).inflate(R.layout.recent_news_footer, recyclerView, false)
        footer.findViewById<TextView>(R.id.tv_footer)!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putParcelable("extra_stock", stockQuote)
            // The cast requires the view's context to be an Activity, or the footer click throws.
            // The quote passed on is whatever setStockQuote stored last, and it may still be null.
            ActivityLauncher.startActivity(context as Activity, StockRecentNewsActivity::class.java, bundle)
            val trackEvent = TrackEvent(1600, 217)
            trackEvent.addProperty("symbol", stockQuote?.symbol)
            trackEvent.addProperty("type", stockQuote?.type.toString() + "")
            trackEvent.addProperty("state", "2")
            EventFacade.report(trackEvent)
        }
        adapter.addFooterView(footer)
    }

    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
        adapter.quote = stockQuote
        loadRecentNews(stockQuote)
    }

    fun loadRecentNews(stockQuote: StockQuote) {
        StockClientManager.instance().getBasicApi().getRecentNews(stockQuote.symbol ?: "", -1, -1, 3, object : ResponseListener<StockRecentNewsBean> {
            override fun onResponse(response: StockRecentNewsBean) {
                // A non-empty result shows the view and replaces the adapter's rows; an empty one
                // only hides the view, leaving any earlier rows in the adapter.
                if (response.items.size > 0) {
                    visibility = View.VISIBLE
                    adapter.setNewData(response.items)
                } else {
                    visibility = View.GONE
                }
            }

            // Any failure hides the view, as an empty result does.
            override fun onErrorResponse(exception: SNBFClientException?) {
                visibility = View.GONE
            }
        })
    }
}
