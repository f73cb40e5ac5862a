/*
 * Hosts three child views for dividends, additional issues and allotments behind a three-button
 * switch, plus a title that opens F10DividendActivity for the quote. bind stores the fragment and
 * quote, installs the listeners and selects index 0. Each switch click shows exactly one child,
 * binds it in limited mode and reports a tab event. refresh reloads whichever child is currently
 * visible.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.F10DividendActivity
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

class F10DividendView : FrameLayout {
    private var stockQuote: StockQuote? = null
    private val switchBtn: SNBTabSwitchButtonGroup by bindView(R.id.switch_button)
    private val dividendView: F10DividendChildView by bindView(R.id.dividendView)
    private val addtionsView: F10AddtionsView by bindView(R.id.addtionsView)
    private val allotmentView: F10AllotsView by bindView(R.id.allotsView)
    private val tabTitleView: TabTitleView by bindView(R.id.tab_title)
    private var fragment: AppBaseFragment? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_dividend, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_dividend, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_dividend, this)
    }

    /**
     * The listeners are installed only here, after the quote is stored, so the click handlers
     * below can rely on a quote being present.
     */
    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        initListeners()
    }

    private fun initListeners() {
        tabTitleView.bind("分红融资", "", true, object : TabTitleView.ClickListener {
            override fun onClick(v: View) {
                // The quote travels to the activity as a Parcelable extra under the key quote.
                context.startActivity(Intent(context, F10DividendActivity::class.java).apply { putExtra("quote", stockQuote as Parcelable?) })
                val event = TrackEvent(1600, 89)
                event.addProperty("bar_name", "分红融资")
                // The non-null assertion holds because this listener exists only after bind has
                // set stockQuote.
                event.addProperty("type", stockQuote!!.type.toString())
                EventFacade.report(event)
            }

        })
        switchBtn.setOnSwitchButtonClickListener(object : SNBTabSwitchButtonGroup.OnSwitchButtonClickListener {
            override fun onSwitchButtonClick(text: String?, index: Int) {
                val quote = stockQuote ?: return
                // Children are re-bound on every click, which for the dividend child issues a
                // fresh request. Indexes outside 0 to 2 leave the visibility unchanged.
                when (index) {
                    0 -> {
                        dividendView.visibility = VISIBLE
                        addtionsView.visibility = GONE
                        allotmentView.visibility = GONE
                        dividendView.bind(fragment, quote, true)

                        reportTab("分红")
                    }
                    1 -> {
                        dividendView.visibility = GONE
                        addtionsView.visibility = VISIBLE
                        allotmentView.visibility = GONE

                        addtionsView.bind(fragment, quote, true)

                        reportTab("增发")
                    }
                    2 -> {
                        dividendView.visibility = GONE
                        addtionsView.visibility = GONE
                        allotmentView.visibility = VISIBLE

                        allotmentView.bind(fragment, quote, true)

                        reportTab("配股")
                    }
                }
            }

        })
        // Selecting index 0 after the listener is registered makes the dividend tab the initial
        // choice.
        switchBtn.setCurrentItem(0)
    }

    /**
     * All three tabs share one event id, and only tab_name tells them apart.
     */
    private fun reportTab(tabName: String) {
        val event = TrackEvent(1600, 115)
        event.addProperty("tab_name", tabName)
        EventFacade.report(event)
    }

    /**
     * Visibility is checked in tab order. When no child is visible, nothing reloads.
     */
    fun refresh() {
        if (dividendView.visibility == VISIBLE) {
            dividendView.loadDividends()
        } else if (addtionsView.visibility == VISIBLE) {
            addtionsView.reload()
        } else if (allotmentView.visibility == VISIBLE) {
            allotmentView.reload()
        }
    }

}
