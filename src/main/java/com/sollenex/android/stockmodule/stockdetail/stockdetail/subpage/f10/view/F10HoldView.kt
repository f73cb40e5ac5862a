/*
 * Shows the institutional holdings section for a stock through a tappable tab title and a child
 * view that holds the data. bindData stores the fragment and quote, sets a title whose click opens
 * F10CompanyHoldActivity with the quote and reports a track event, then binds the child view.
 * refresh chooses the US or CN loader on the child view by quote type. It must be called after
 * bindData, because it dereferences the stored quote with !!.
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
import com.sollenex.android.stockmodule.stockdetail.F10CompanyHoldActivity
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10HoldView: FrameLayout {


    private var stockQuote: StockQuote? = null
    private var fragment: AppBaseFragment? = null

    private val childView: F10HoldChildView by bindView(R.id.holdChildView)
    private val tabTitleView: TabTitleView by bindView(R.id.tab_title)

    constructor(context: Context): super(context)  {
        inflate(context, R.layout.fragment_f10_hold, this)
    }
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)  {
        inflate(context, R.layout.fragment_f10_hold, this)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)  {
        inflate(context, R.layout.fragment_f10_hold, this)
    }

    fun bindData(fragment: AppBaseFragment, stockQuote: StockQuote){
        this.fragment = fragment
        this.stockQuote = stockQuote
        tabTitleView.bind(
            "机构持仓",
            "",
            true,
            object: TabTitleView.ClickListener{
                override fun onClick(v: View) {
                    val intent = Intent(context, F10CompanyHoldActivity::class.java)
                    // The quote is read from the field at click time, so a later bindData changes
                    // what the activity receives; it travels as the "quote" extra.
                    intent.putExtra("quote", this@F10HoldView.stockQuote as Parcelable?)
                    context.startActivity(intent)
                    // The event carries the bar name and the quote type as a string; a null quote
                    // or type yields the text "null".
                    EventFacade.report(TrackEvent(1600, 89).apply {  addProperty("bar_name", "机构持仓"); addProperty("type",
                        this@F10HoldView.stockQuote?.type.toString()
                    ) })
                }
            }
        )
        if (this.stockQuote != null) {
            childView.bind(
                fragment,
                stockQuote!!,
                true
            )
        }
    }

   fun refresh(){
        // Throws NullPointerException if refresh is called before bindData.
        val stock = stockQuote!!
        // US types load US holdings; every other type falls through to the CN loader.
        if (StockUtils.isUsStock(stock.type)) {
            childView.loadUsHolding()
        }else{
            childView.loadCnHolding()
        }
   }

}
