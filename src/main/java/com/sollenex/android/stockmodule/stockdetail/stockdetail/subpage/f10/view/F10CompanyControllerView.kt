/*
 * Hosts two child panels for a stock's executives, the introduction view and the handle view, and
 * switches between them with a two-button tab group. `bind` stores the fragment and quote, then
 * `setupViews` wires up the title and switch clicks and selects tab 0. Selecting tab 0 shows the
 * introduction panel and starts its first load. Tapping the title opens
 * `F10CompanyControllerActivity` with the quote and reports a tracking event. `refresh` reloads
 * only the panel that is currently visible.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity
import com.sollenex.android.stockmodule.view.SNBTabSwitchButtonGroup
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

class F10CompanyControllerView : FrameLayout {

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_company_controller, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_company_controller, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_company_controller, this)
    }

    /**
     * Both panels come from the inflated layout, and `selectTab` keeps at most one of them
     * visible.
     */
    private val introductionContainer: F10CompanyControllerIntroductionView by bindView(R.id.fl_introduction_container)
    private val handlerContainer: F10CompanyControllerHandleView by bindView(R.id.fl_handler_container)

    private var fragment : AppBaseFragment? = null
    private var quote: StockQuote? = null


    /**
     * Must run before the title can be clicked, because the click handler reads `quote` with `!!`.
     */
    fun bind(fragment : AppBaseFragment, stockQuote: StockQuote) {
        this.fragment = fragment
        this.quote = stockQuote
        setupViews()
    }

    private fun setupViews() {
        // A click passes the quote to the activity under the extra key "quote", then reports event
        // 1600/89 with the bar name and the quote type.
        findViewById<TabTitleView>(R.id.tab_title)!!.bind("公司高管", "",
                true, object : TabTitleView.ClickListener{
            override fun onClick(view: View) {
                val intent = Intent(context, F10CompanyControllerActivity::class.java)
                intent.putExtra("quote", quote)
                context.startActivity(intent)
                val trackEvent = TrackEvent(1600, 89)
                trackEvent.addProperty("bar_name", "公司高管")
                trackEvent.addProperty("type", quote!!.type.toString())
                EventFacade.report(trackEvent)
            }
        })
        // Clicks are ignored until a quote is bound. Indexes other than 0 and 1 change no panel
        // but still report event 1600/92, with an empty tab name.
        findViewById<SNBTabSwitchButtonGroup>(R.id.switch_button)!!.setOnSwitchButtonClickListener { title, index ->
            if (quote == null) {
                return@setOnSwitchButtonClickListener
            }
            selectTab(index)
            var tab = ""
            if(index == 0){
                tab = "高管简介"
            }else if(index == 1){
                tab = "高管增减持"
            }
            val trackEvent = TrackEvent(1600, 92)
            trackEvent.addProperty("tab_name", tab)
            EventFacade.report(trackEvent)
        }
        selectTab(0)
    }

    /**
     * Each selection rebinds the panel with `limited` set to true, so switching tabs fetches that
     * panel's data again.
     */
    private fun selectTab(index: Int) {
        if (index == 0) {
            introductionContainer.visibility = View.VISIBLE
            handlerContainer.visibility = View.GONE
            introductionContainer.bind(fragment, quote, true)
        } else if (index == 1) {
            introductionContainer.visibility = View.GONE
            handlerContainer.visibility = View.VISIBLE
            handlerContainer.bind(fragment, quote, true)
        }
    }

    /**
     * If neither panel is visible, nothing is reloaded.
     */
    fun refresh(){
        if(introductionContainer.visibility == View.VISIBLE){
            introductionContainer.loadData()
        }else if(handlerContainer.visibility == View.VISIBLE){
            handlerContainer.loadData()
        }
    }

}
