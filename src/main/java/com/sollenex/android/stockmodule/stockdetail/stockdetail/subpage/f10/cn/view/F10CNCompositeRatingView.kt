/*
 * Shows one stock's composite-rating card: a title row that opens the full rating page, a
 * two-button switch between a rating bar and an earnings-forecast panel, and a report list.
 * Callers must call setStockQuote. It stores the quote that the title click, the switch and the
 * forecast panel all read, requests ratings for tab 0, and passes the quote on to the report list.
 * Each constructor inflates the layout before it binds the title and the switch, because the bound
 * child views come from that layout. selectTab and updateVisibility together keep at most one
 * panel visible, or show only the empty view.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.model.f10.cn.F10CNCompositeRating
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNCompositeRatingActivity
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

internal class F10CNCompositeRatingView : FrameLayout {

    // 综合评级为空白时显示的 empty view
    private val mEmptyView: StockEmptyView by bindView(R.id.composite_empty)
    private val mTitleView: TabTitleView by bindView(R.id.composite_rating_title)
    private val mCompositeReportView: F10CNCompositeReportView by bindView(R.id.composite_report)

    private val mSwitchBtnView: GridSwitchBtnView by bindView(R.id.composite_rating_switch_btn_view)

    //   综合评级
    private val mCompositeBarView: F10CNCompositeRatingBarView by bindView(R.id.composite_rating_bar)

    // 一致预期
    private val mCompositeEarningForecastView:
            F10CNCompositeEarningForecastView by bindView(R.id.composite_earning_forecast_view)

    /**
     * Null until the first successful response; selectTab(0) treats null and an empty list alike,
     * as the empty state.
     */
    private var ratings: List<F10CNCompositeRating>? = null

    /**
     * Starts as a default StockQuote so listeners never read null before setStockQuote replaces
     * it.
     */
    private var stockQuote: StockQuote = StockQuote()

    /**
     * The three constructors repeat the same setup, so a change to one must be made in all three.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_composite_rating, this)

        // The click handler reads the stockQuote field at click time, so it opens the activity and
        // reports the event with the latest quote, not the one present at construction.
        mTitleView.bind(context.resources.getString(R.string.stock_f10_cn_composite_rating), "", true, object : TabTitleView.ClickListener {
            override fun onClick(view: View) {
                F10CNCompositeRatingActivity.start(this@F10CNCompositeRatingView.context, stockQuote)
                val title = context.resources.getString(R.string.stock_f10_cn_composite_rating)
                val event = TrackEvent(1600, 228)
                event.addProperty("name", title)
                event.addProperty("type", stockQuote.type.toString())
                EventFacade.report(event)
            }
        })
        // Runs before any setStockQuote, so the switch is set up with the default quote.
        setupSwitchButton()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_composite_rating, this)

        mTitleView.bind(context.resources.getString(R.string.stock_f10_cn_composite_rating), "", true, object : TabTitleView.ClickListener {
            override fun onClick(view: View) {
                F10CNCompositeRatingActivity.start(this@F10CNCompositeRatingView.context, stockQuote)
                val title = context.resources.getString(R.string.stock_f10_cn_composite_rating)
                val event = TrackEvent(1600, 228)
                event.addProperty("name", title)
                event.addProperty("type", stockQuote.type.toString())
                EventFacade.report(event)
            }
        })
        setupSwitchButton()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_composite_rating, this)

        mTitleView.bind(context.resources.getString(R.string.stock_f10_cn_composite_rating), "", true, object : TabTitleView.ClickListener {
            override fun onClick(view: View) {
                F10CNCompositeRatingActivity.start(this@F10CNCompositeRatingView.context, stockQuote)
                val title = context.resources.getString(R.string.stock_f10_cn_composite_rating)
                val event = TrackEvent(1600, 228)
                event.addProperty("name", title)
                event.addProperty("type", stockQuote.type.toString())
                EventFacade.report(event)
            }
        })
        setupSwitchButton()
    }

    /**
     * The quote is stored before loadRatings because loadRatings reads the field, not a parameter.
     */
    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
        loadRatings()
        mCompositeReportView.setStockQuote(stockQuote)
    }

    private fun loadRatings() {
        // A blank symbol sends no request, so the panels keep whatever they showed before.
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }
        val stockType = StockUtils.toApiType(stockQuote.type)
        StockClientManager.instance().basicApi.getCompositeRatings(stockType, stockQuote.symbol, object : ResponseListener<List<F10CNCompositeRating>> {

            // Every response replaces ratings and switches the display to tab 0, whatever tab was
            // showing.
            override fun onResponse(data: List<F10CNCompositeRating>?) {
                ratings = data
                selectTab(0)
            }

            // Errors change nothing: ratings keeps its previous value and visibility stays as it
            // was.
            override fun onErrorResponse(exception: SNBFClientException?) {
            }
        })
    }

    private fun setupSwitchButton() {
        val buttons: List<GridSwitchBtn> = GridSwitchBtnFactory.ratingForecastButtons()
        mSwitchBtnView.setData(stockQuote, buttons, 2)
        mSwitchBtnView.setItemClickListener(object : GridSwitchBtnView.ItemSelectListener {
            override fun onItemSelected(position: Int) {
                selectTab(position)
                val event = TrackEvent(1600, 243)
                // position indexes the same buttons list that was passed to setData.
                event.addProperty("name", buttons[position].tabName)
                EventFacade.report(event)
            }
        })
    }

    /**
     * Example: ratings = [] and position 0 lead to updateVisibility(true, 0), which shows only the
     * empty view. Position 1 never shows the empty view and rebinds the forecast panel on every
     * selection. Any other position changes nothing.
     */
    private fun selectTab(position: Int) {
        if (position == 0) {
            if (ratings == null || ratings!!.isEmpty()) {
                updateVisibility(true, position)
            } else {
                updateVisibility(false, position)
                mCompositeBarView.setRatings(ratings!!)
            }
        } else if (position == 1) {
            updateVisibility(false, position)
            mCompositeEarningForecastView.bindStockQuote(stockQuote, false, false)
        }
    }


    /**
     * empty hides both panels. Otherwise position decides which single panel is visible.
     */
    private fun updateVisibility(empty: Boolean, position: Int) {
        if (empty) {
            //显示空页面，隐藏两个 pageContainer
            mEmptyView.visibility = View.VISIBLE
            mCompositeBarView.visibility = View.GONE
            mCompositeEarningForecastView.visibility = View.GONE

        } else {
            mEmptyView.visibility = View.GONE
            mCompositeBarView.visibility = if (position == 0) View.VISIBLE else View.GONE
            mCompositeEarningForecastView.visibility = if (position == 1) View.VISIBLE else View.GONE
        }
    }
}
