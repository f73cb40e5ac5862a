/*
 * Shows a bar that lets the user add a shortcut for a stock, or dismiss the bar. Each constructor
 * inflates the layout into this view and wires both click handlers through initViews.
 * setStockQuote must be called before either tap, because both handlers force-unwrap the quote.
 * Tapping the add text adds the shortcut, hides the bar and reports event 1600/146. Tapping the
 * delete area only hides the bar and reports event 1600/147.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.sollenex.android.R
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.stockdetail.ShortcutManager
import com.sollenex.temp.stock.StockQuote

class StockShortcutEntranceView : FrameLayout {

    private lateinit var mShortcutTv: TextView
    private lateinit var deleteIv: ImageView
    private lateinit var mDeleteContainer: FrameLayout

    /**
     * Null until setStockQuote is called; a tap before that throws NullPointerException.
     */
    private var stockQuote: StockQuote? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.stock_detail_entrance_view, this, true)
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.stock_detail_entrance_view, this, true)
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.stock_detail_entrance_view, this, true)
        initViews()
    }

    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
    }

    private fun initViews() {
        mShortcutTv = findViewById(R.id.shortcut_add_tv)
        deleteIv = findViewById(R.id.delete_iv)
        mDeleteContainer = findViewById(R.id.delete_container)

        mShortcutTv.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // The view's context must be a FragmentActivity, otherwise this cast throws
                // ClassCastException.
                ShortcutManager.StockDetailNavigator.addShortcut(context as FragmentActivity, stockQuote!!)
                // visibility belongs to the enclosing entrance view, not the TextView, so the
                // whole bar disappears.
                visibility = View.GONE

                val event = TrackEvent(1600, 146)
                event.addProperty("symbol", stockQuote!!.symbol)
                EventFacade.report(event)
            }
        })
        mDeleteContainer.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Dismissal only hides this view; no shortcut is added.
                visibility = View.GONE
                val event = TrackEvent(1600, 147)
                event.addProperty("symbol", stockQuote!!.symbol)
                EventFacade.report(event)
            }
        })

    }


}
