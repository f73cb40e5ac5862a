/*
 * Shows a big-event section for a stock quote. bind stores the quote and hides the section for
 * types outside a fixed set. Otherwise it sets up the section title and passes the quote, with a
 * fragment, to the inner event list view. Tapping the title opens BigEventActivity with the stored
 * quote and reports a tracking event. pauseView and resumeView forward to the inner view's event
 * bus methods.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.BigEventActivity
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNBaseFragment
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote

class F10CNBigEventRemindView : FrameLayout {

    private val stockBigEventView: F10CNStockBigEventView by bindView(R.id.stock_big_event_view)
    private val hsBigEventLl: LinearLayout by bindView(R.id.hs_big_event)
    private val bigEventTitle: TabTitleView by bindView(R.id.hs_big_event_title)
    /**
     * Starts as an empty StockQuote rather than null; bind replaces it, and the title click
     * handler reads the latest one.
     */
    private var stockQuote: StockQuote = StockQuote()

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_f10_cn_big_event_remind_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_f10_cn_big_event_remind_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_f10_cn_big_event_remind_view, this)
    }

    fun bind(stockQuote: StockQuote, targetFragment: F10CNBaseFragment) {
        this.stockQuote = stockQuote
        // A type outside the set returns early, so the title and event list are left untouched for
        // that quote.
        if (!isVisibleType(stockQuote.type)) {
            hsBigEventLl.visibility = View.GONE
            return
        } else {
            hsBigEventLl.visibility = visibility
        }
        initBigEventTitle()
        stockBigEventView.setData(targetFragment, stockQuote, "single")
    }

    private fun initBigEventTitle() {

        bigEventTitle.bind("大事提醒", "", true, object : TabTitleView.ClickListener {


            override fun onClick(v: View) {
                // The quote goes in as a Parcelable extra under "extra_symbol", so the cast throws
                // if StockQuote is not Parcelable.
                context.startActivity(Intent(context, BigEventActivity::class.java).apply { putExtra("extra_symbol", stockQuote as Parcelable) })
                val event = TrackEvent(1600, 228)
                event.addProperty("name", "大事提醒")
                event.addProperty("type", stockQuote.type.toString())
                EventFacade.report(event)
            }

        })

    }

    fun pauseView() {
        stockBigEventView.registerEventBus()
    }

    fun resumeView() {
        stockBigEventView.unregisterEventBus()
    }

    /**
     * Only the four codes 11, 82, 0 and 30 show the section.
     */
    private fun isVisibleType(type: Int): Boolean {
        return type == 11 || type == 82 || type == 0 || type == 30
    }

}
