/*
 * Shows a horizontal strip of industry plates for one stock. setStock stores the quote, hands it
 * to the adapter and asks the basic API for the plates, and the callback then fills the adapter or
 * hides the whole view. Visibility is decided only by the response, so without a stock that has a
 * symbol the view keeps its current visibility.
 */
package com.sollenex.android.stockmodule.stockdetail.view

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.QuotePlateBean
import com.sollenex.android.stockmodule.stockdetail.adapter.QuotePlateAdapter
import com.sollenex.temp.stock.StockQuote

class QuotePlateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Declared above the init block, so its lazy delegate exists by the time init inflates the
     * layout and reads it.
     */
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_plate) }
    private var adapter: QuotePlateAdapter? = null
    private var stock: StockQuote? = null
    private lateinit var mContext: Context

    init {
        init(context)
    }

    /**
     * Inflates into this view, so the RecyclerView lookup only succeeds once this has run. The
     * adapter is created here and reused for every later response.
     */
    fun init(context: Context) {
        this.mContext = context
        View.inflate(mContext, R.layout.view_quote_plate, this)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView!!.setLayoutManager(layoutManager)
        recyclerView!!.addItemDecoration(PlateSpacingDecoration())
        adapter = QuotePlateAdapter()
        recyclerView!!.adapter = adapter
    }


    /**
     * Passing null clears the stored quote and sends no request, while the adapter still receives
     * the null.
     */
    fun setStock(stockQuote: StockQuote?) {
        this.stock = stockQuote
        loadPlates()
        adapter?.setStockQuote(stockQuote)
    }

    fun loadPlates() {
        val stockQuote = stock
        // A null quote or an empty symbol skips the request entirely, leaving the current plates
        // and visibility as they were.
        if (stockQuote != null && !TextUtils.isEmpty(stockQuote.symbol)) {
            val api = StockClientManager.instance().basicApi
            api.getIndustryQuotes(stockQuote.symbol, object :ResponseListener<ArrayList<QuotePlateBean>>{
                override fun onResponse(response: ArrayList<QuotePlateBean>?) {
                    if (response != null && response.size > 0) {
                        visibility = View.VISIBLE
                        // show at most 8 plates
                        if (response.size > 8) {
                            adapter?.setNewData(response.subList(0, 8))
                        } else {
                            adapter?.setNewData(response)
                        }
                        // Returns the strip to the start so a new list is not shown at the old
                        // scroll offset.
                        recyclerView!!.scrollToPosition(0)
                    } else {
                        // A null or empty list hides the strip, the same as a failed request
                        // below.
                        visibility = View.GONE
                    }
                }
                override fun onErrorResponse(exception: SNBFClientException) {
                    visibility = View.GONE
                    exception.printStackTrace()
                }
            })
        }
    }

    /**
     * The first item gets 50dp on the left and 8dp on the right, and every other item gets only
     * 8dp on the right. The dp values are converted to pixels once, when the decoration is
     * created.
     */
    class PlateSpacingDecoration : RecyclerView.ItemDecoration() {

        private val leftOffset = DisplayUtils.dipToPxFloat(50F).toInt()
        private val rightOffset = DisplayUtils.dipToPxFloat(8F).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Uses the layout position, so the wider left inset follows whichever item is laid out
            // first.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.set(leftOffset, 0, rightOffset, 0)
            } else {
                outRect.set(0, 0, rightOffset, 0)
            }
        }
    }
}
