/*
 * Shows a fixed block of seven hot-stock rows plus an "all" link, and turns taps on them into
 * tracking events and navigation. Each constructor inflates widget_hot_stock and then attaches the
 * same click listeners. Row i, counted from zero, calls openStockDetail(i), which reads the shared
 * mTopListQuote list. A tap does nothing when that list is null, empty or too short for the row.
 * The "all" link reports TrackEvent(3700, 7) and opens QuoteCenterHotStockListActivity with the
 * source tag "source_community_hot".
 */
package com.sollenex.android.community.home.hot.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.common.widget.DINTextView
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock

class HotStockView : FrameLayout {

    companion object

    /**
     * Seven tappable rows whose listeners map them in order to list indexes 0 through 6.
     */
    private val mStockOne: RelativeLayout by bindView(R.id.stock_one)
    private val mStockTwo: RelativeLayout by bindView(R.id.stock_two)
    private val mStockThree: RelativeLayout by bindView(R.id.stock_three)
    private val mStockFour: RelativeLayout by bindView(R.id.stock_four)
    private val mStockFive: RelativeLayout by bindView(R.id.stock_five)
    private val mStockSix: RelativeLayout by bindView(R.id.stock_six)
    private val mStockSeven: RelativeLayout by bindView(R.id.stock_seven)

    private val mStockNameOne: DINTextView by bindView(R.id.stock_name_one)
    private val mStockNameTwo: DINTextView by bindView(R.id.stock_name_two)
    private val mStockNameThree: DINTextView by bindView(R.id.stock_name_three)
    private val mStockNameFour: DINTextView by bindView(R.id.stock_name_four)
    private val mStockNameFive: DINTextView by bindView(R.id.stock_name_five)
    private val mStockNameSix: DINTextView by bindView(R.id.stock_name_six)
    private val mStockNameSeven: DINTextView by bindView(R.id.stock_name_seven)

    private val mStockRisePerOne: StockRollingView by bindView(R.id.stock_rise_per_one)
    private val mStockRisePerTwo: StockRollingView by bindView(R.id.stock_rise_per_two)
    private val mStockRisePerThree: StockRollingView by bindView(R.id.stock_rise_per_three)
    private val mStockRisePerFour: StockRollingView by bindView(R.id.stock_rise_per_four)
    private val mStockRisePerFive: StockRollingView by bindView(R.id.stock_rise_per_five)
    private val mStockRisePerSix: StockRollingView by bindView(R.id.stock_rise_per_six)
    private val mStockRisePerSeven: StockRollingView by bindView(R.id.stock_rise_per_seven)

    /**
     * The "all stocks" link. It does not depend on mTopListQuote, so it works even when there is
     * no quote data.
     */
    private val mAllStockTv: TextView by bindView(R.id.all_stock_tv)

    /**
     * Data shared by every row listener. It is indexed by row position, so a list with fewer than
     * seven entries leaves the extra rows inert.
     */
    private var mTopListQuote: ArrayList<TopListQuote>? = null

    /**
     * The layout has to be inflated before the listeners are set, because the bound views are
     * found inside it. All three constructors repeat the same wiring, so the view behaves the same
     * whichever one the platform or the code uses.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.widget_hot_stock, this)
        mAllStockTv.setOnClickListener {
            EventManager.getInstance().report(TrackEvent(3700, 7))
            QuoteCenterHotStockListActivity.launch(getContext(), "source_community_hot")
        }
        mStockOne.setOnClickListener {
            openStockDetail(0)
        }
        mStockTwo.setOnClickListener {
            openStockDetail(1)
        }
        mStockThree.setOnClickListener {
            openStockDetail(2)
        }
        mStockFour.setOnClickListener {
            openStockDetail(3)
        }
        mStockFive.setOnClickListener {
            openStockDetail(4)
        }
        mStockSix.setOnClickListener {
            openStockDetail(5)
        }
        mStockSeven.setOnClickListener {
            openStockDetail(6)
        }

    }

    /**
     * Used when the view is inflated from XML. The wiring matches the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.widget_hot_stock, this)
        mAllStockTv.setOnClickListener {
            EventManager.getInstance().report(TrackEvent(3700, 7))
            QuoteCenterHotStockListActivity.launch(getContext(), "source_community_hot")
        }
        mStockOne.setOnClickListener {
            openStockDetail(0)
        }
        mStockTwo.setOnClickListener {
            openStockDetail(1)
        }
        mStockThree.setOnClickListener {
            openStockDetail(2)
        }
        mStockFour.setOnClickListener {
            openStockDetail(3)
        }
        mStockFive.setOnClickListener {
            openStockDetail(4)
        }
        mStockSix.setOnClickListener {
            openStockDetail(5)
        }
        mStockSeven.setOnClickListener {
            openStockDetail(6)
        }
    }

    /**
     * Same inflate-then-wire steps, with a default style attribute passed to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.widget_hot_stock, this)
        mAllStockTv.setOnClickListener {
            EventManager.getInstance().report(TrackEvent(3700, 7))
            QuoteCenterHotStockListActivity.launch(getContext(), "source_community_hot")
        }
        mStockOne.setOnClickListener {
            openStockDetail(0)
        }
        mStockTwo.setOnClickListener {
            openStockDetail(1)
        }
        mStockThree.setOnClickListener {
            openStockDetail(2)
        }
        mStockFour.setOnClickListener {
            openStockDetail(3)
        }
        mStockFive.setOnClickListener {
            openStockDetail(4)
        }
        mStockSix.setOnClickListener {
            openStockDetail(5)
        }
        mStockSeven.setOnClickListener {
            openStockDetail(6)
        }
    }

    /**
     * Looks up the quote at index, reports a tap event, then opens the stock detail screen. Any
     * missing data ends the call quietly without reporting or navigating.
     */
    private fun openStockDetail(index: Int) {
        if (mTopListQuote.isNullOrEmpty()) {
            return
        }

        // The size check guards stocks.get. For example, with 5 quotes and index 6, 5 < 7 so the
        // call returns, while index 4 passes because 5 >= 5.
        mTopListQuote?.let { stocks ->

            if (stocks.size < index + 1) return
            val topListQuote = stocks.get(index)

            // Only the symbol is copied into the Stock passed to navigation.
            val stock = Stock().apply {
                setSymbol(topListQuote.symbol)
            }
            // The event carries the zero-based row position as a string along with the symbol, so
            // the first row reports pos "0".
            val trackEvent = TrackEvent(3700, 6)
            trackEvent.addProperty("pos", index.toString())
            trackEvent.addProperty("symbol", topListQuote.symbol)
            EventManager.getInstance().report(trackEvent)
            // Navigation runs only after the event is reported, using the view's own context. It
            // passes "extra_come_from_type", the range code StockCodeMapper returns for 9, and
            // null as the last argument.
            StockDetailNavigator.openStockDetail(context, stock, "extra_come_from_type", StockCodeMapper.getRangeCode(9), null)
        }
    }
}
