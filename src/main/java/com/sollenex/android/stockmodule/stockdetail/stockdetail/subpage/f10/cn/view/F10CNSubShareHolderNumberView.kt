/*
 * Wraps a shareholder-count view that is inflated from this widget's layout, and passes a quote on
 * to it. Each constructor inflates the layout before setData can run, so the inner view can be
 * found by its id. setData stores the quote and activity, then calls updateStockQuote on the inner
 * view with true.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.stockmodule.R
import com.sollenex.temp.stock.StockQuote

class F10CNSubShareHolderNumberView : FrameLayout {
    private var activity: Activity? = null

    /**
     * This starts as an empty StockQuote rather than null, so the field is never null before
     * setData replaces it.
     */
    private var stockQuote: StockQuote = StockQuote()

    /**
     * The inner view is looked up through bindView by the shareholders_number_view id in the
     * layout inflated above.
     */
    private val f10CNShareHolderNumberView: F10CNShareHolderNumberView by bindView(R.id.shareholders_number_view)
    
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.widget_f10_cn_sub_share_holder_number_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.widget_f10_cn_sub_share_holder_number_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.widget_f10_cn_sub_share_holder_number_view, this)
    }

    fun setData(stockQuote: StockQuote, activity: Activity) {
        this.stockQuote = stockQuote
        this.activity = activity
        f10CNShareHolderNumberView.updateStockQuote(stockQuote, true)
    }

}
