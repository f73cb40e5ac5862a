/*
 * Shows the dividend and financing section of a stock detail page. bind stores the quote and host
 * activity, wires the title to open the full dividend screen, then starts loading. loadDividends
 * fetches bonus data for the quote's symbol, parses the response's data object and either fills
 * the child view with up to five rows or switches to the empty view. The request listener is given
 * this view, which reports through isAlive whether its activity can still be updated.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.F10DividendBean
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNDividendActivity
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote

class F10CNDividendView : FrameLayout, Liveness {
    private val dividendChildView: F10CNDividendChildView by bindView(R.id.dividend_child_view)
    private val tabTitle: TabTitleView by bindView(R.id.tab_title)
    private val emptyView: StockEmptyView by bindView(R.id.empty_view)

    /**
     * Read by loadDividends; while it is null loading does nothing, so bind or a direct assignment
     * must come first.
     */
    var quote: StockQuote? = null
    /**
     * Only read by isAlive, to tell whether the host is finishing or destroyed.
     */
    private var activity: Activity? = null

    constructor(context: Context): super(context) {
        inflate(context, R.layout.widget_f10_cn_dividend, this)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context, R.layout.widget_f10_cn_dividend, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_f10_cn_dividend, this)
    }

    fun bind(quote: StockQuote, activity: Activity) {
        this.quote = quote
        this.activity = activity

        // The click handler uses the quote parameter captured here, not the field, so it opens the
        // stock passed to this bind call.
        tabTitle.bind("分红融资", "", true, object : TabTitleView.ClickListener {
            override fun onClick(v: View) {
                F10CNDividendActivity.start(context, quote)
                EventFacade.report(TrackEvent(1600, 228).apply { addProperty("name", "分红融资");addProperty("type", quote.type.toString()) })
            }
        })
        loadDividends()
    }

    fun loadDividends() {
        val quote = quote ?: return
        val stockApi = StockClientManager.instance().getBasicApi()
        // The listener is bound to this view, which implements Liveness.
        stockApi.getCnBonus(quote.symbol, object : HostBoundListener<JsonObject>(this){
            override fun onResponse(obj: JsonObject?) {
                handleResponse(obj)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                showEmpty()
            }

            fun handleResponse(obj: JsonObject?) {
                if (obj != null) {
                    val dataObj = obj.getAsJsonObject("data")
                    // An empty JSON object serialises as "{}", so a data object with no members is
                    // handled like a missing one.
                    if (dataObj != null && dataObj.toString() != "{}") {
                        val data: F10DividendBean? = GsonHolder.GsonProvider.get().fromJson(dataObj, F10DividendBean::class.java)
                        if (data?.dividendItemList == null || data.dividendItemList.size <= 0) {
                            showEmpty()
                            return
                        } else {
                            emptyView.visibility = View.GONE
                            dividendChildView.visibility = View.VISIBLE
                            // At most five records are shown: eight items give five rows, three
                            // items give three.
                            val childSize = if (data.dividendItemList.size > 5) 5 else data.dividendItemList.size
                            data?.dividendItemList?.let { itemList ->
                                for (index in 0 until childSize) {
                                    dividendChildView.bind(itemList.get(index))
                                }
                            }
                        }
                    } else {
                        showEmpty()
                    }
                } else {
                    showEmpty()
                }
            }
        })
    }

    /**
     * Used for network errors, a null body, a missing or empty data object and an empty item list;
     * rows already in the child view are hidden, not removed.
     */
    fun showEmpty() {
        dividendChildView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Reports alive while the bound activity is neither finishing nor destroyed; without one,
     * alive whenever the view holds a context.
     */
    override fun isAlive(): Boolean {
        val host = activity ?: return context != null
        return !host.isFinishing && !host.isDestroyed
    }
}
