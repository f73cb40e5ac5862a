/*
 * A card that shows a list of rows built elsewhere and offers a header link to a followers page
 * for one stock quote. bindQuote stores the quote and then asks the app plugin's page provider to
 * build rows into llContent. The provider returns the rows through a listener, and renderViews
 * puts them into the container. The header click reads the stored quote, so bindQuote should run
 * before it can supply a symbol. The card hides itself only when it has no rows yet, so rows
 * already shown stay after a failure or an empty reply.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.router.RouterFacade
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.temp.stock.StockQuote

class StockEffectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * Set by bindQuote and read later by the header click; stays null until the first bind.
     */
    private var stockQuote: StockQuote? = null

    private val llContent: LinearLayout by bindView(R.id.ll_effect_content)
    private val tabTitleView: TabTitleView by bindView(R.id.tab_title)

    /**
     * Replaced as a whole by each successful load, then read by renderViews.
     */
    var views: ArrayList<View> = arrayListOf()

    init{
        View.inflate(context, R.layout.stock_detail_effect, this)

        // The click passes the stored quote as a parcelable extra to the followers route and
        // reports a tracking event with its symbol and type, which are null before any bind.
        tabTitleView.bind("影响力球友", "", true, object : TabTitleView.ClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putParcelable("extra_stock", stockQuote)
                DefaultUrlOpener.open(context, "/stock_followers", bundle)
                EventFacade.report(TrackEvent(1600, 222).apply {
                    addProperty("state", "4")
                    addProperty("symbol", stockQuote?.symbol)
                    addProperty("type", "${stockQuote?.type}")
                })
            }
        })
    }

    fun bindQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote

        loadEffects(stockQuote)
    }

    /**
     * Works asynchronously: the result comes back through the listener, not as a return value. If
     * stockPageProvider is null, nothing loads and the card is left as it was.
     */
    fun loadEffects(stockQuote: StockQuote) {
        (RouterFacade.getPlugin<CoreMethodProvider>("App")!!).stockPageProvider?.loadQuoteViews(context, llContent, stockQuote, 1,3, object : ResponseListener<ArrayList<View>> {
            override fun onResponse(response: ArrayList<View>?) {
                handleViews(response as ArrayList<View>)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                // Hide only when nothing was rendered before, so an earlier result survives a
                // failed refresh.
                if (llContent.childCount == 0) {
                    visibility = View.GONE
                }
            }

            fun handleViews(data: ArrayList<View>) {

                views = data

                renderViews()
            }
        })
    }

    fun renderViews() {
        // On a non-empty result, old rows are cleared first so a reload replaces them rather than
        // stacking them up.
        if (views.size > 0) {
            llContent.removeAllViews()

            for (view in views) {
                llContent.addView(view)
            }
        } else if (llContent.childCount == 0) {
            visibility = View.GONE
        }
    }

}
