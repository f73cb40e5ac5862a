/*
 * Shows the concept-theme section of a stock's F10 page: a title that opens the full concept page,
 * a grid of concept buttons and one correlation card beneath them. bind stores the quote, wires
 * the title and grid listeners, then requests the concept list. A non-empty response fills the
 * grid and shows the first concept in the card, while a failed or empty one switches to the empty
 * view. Picking a grid item rebinds the same card from the stored correlations list, which is
 * replaced together with the grid data on each non-empty load.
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
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectCorrelation
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNConceptSubjectActivity
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNConceptSubjectView : FrameLayout {
    private val tabTitle: TabTitleView by bindView(R.id.title)

    private val subjectCorrelationView: F10CNConceptSubjectCorrelationView by bindView(R.id.subject_correlation_view)

    /**
     * Starts empty and is replaced only by a non-empty response. Grid selections index into this
     * list.
     */
    private var correlations: List<ConceptSubjectCorrelation> = ArrayList()
    /**
     * loadCorrelations reads type and symbol from this field, so bind assigns it before loading.
     */
    private var stockQuote: StockQuote = StockQuote()

    private val emptyView: StockEmptyView by bindView(R.id.empty_view)
    private val gridSwitchBtnView: GridSwitchBtnView by bindView(R.id.switch_btn_view)

    init {
        View.inflate(context, R.layout.widget_f10_cn_concept_subject_view, this)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Each call rewires both listeners with the new quote before requesting data.
     */
    fun bind(quote: StockQuote) {
        stockQuote = quote
        tabTitle.bind("概念题材", "", true, object : TabTitleView.ClickListener {
            override fun onClick(v: View) {
                F10CNConceptSubjectActivity.start(context, quote)
                val trackEvent = TrackEvent(1600, 228)
                trackEvent.addProperty("name", "概念题材")
                trackEvent.addProperty("type", "${quote.type}")
                EventFacade.report(trackEvent)
            }
        })
        gridSwitchBtnView.setItemClickListener(object :
            GridSwitchBtnView.ItemSelectListener {
            // Rebinds the shared card with the arrow and rank badge hidden. The position indexes
            // into the correlations list stored by the last successful load.
            override fun onItemSelected(position: Int) {
                val trackEvent = TrackEvent(1600, 229)
                EventFacade.report(trackEvent)
                subjectCorrelationView.bind(
                    correlations[position], "概念解析",
                    true
                )
            }

        })
        // Runs last so that stockQuote and the listeners are already set when the response
        // arrives.
        loadCorrelations()
    }

    fun loadCorrelations() {
        val currentType = stockQuote.type
        // A blank symbol returns before any request is made, leaving the current visibility
        // untouched.
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }
        val api = StockClientManager.instance().basicApi
        // The quote type is converted by StockUtils.convertType before it is sent, and the
        // remaining arguments are the fixed 1 and 500.
        api.getConceptSubjectCorrelation(StockUtils.convertType(currentType), stockQuote.symbol, 1, 500, object : ResponseListener<List<ConceptSubjectCorrelation>> {
            override fun onResponse(response: List<ConceptSubjectCorrelation>?) {
                onCorrelationsLoaded(response as List<ConceptSubjectCorrelation>)
            }

            // Any request failure falls back to the empty state.
            override fun onErrorResponse(exception: SNBFClientException) {
                showEmpty()
            }

            fun onCorrelationsLoaded(correlationList: List<ConceptSubjectCorrelation>) {
                if (correlationList.isNotEmpty()) {
                    emptyView.visibility = GONE
                    subjectCorrelationView.visibility = VISIBLE
                    gridSwitchBtnView.visibility = VISIBLE
                    correlations = correlationList

                    // The grid shows at most six concepts
                    if (correlations.size > 6) {
                        // For example, 8 concepts give the grid only the first 6, while
                        // correlations keeps all 8.
                        gridSwitchBtnView.setData(
                            stockQuote,
                            GridSwitchBtnFactory.fromCorrelations(correlations.subList(0, 6)), 3
                        )
                    } else {
                        gridSwitchBtnView.setData(
                            stockQuote,
                            GridSwitchBtnFactory.fromCorrelations(correlations), 3
                        )
                    }
                    // The first concept is shown by default, with the arrow and rank badge hidden
                    // by the true flag.
                    subjectCorrelationView.bind(
                        correlationList[0], "概念解析",
                        true
                    )
                } else {
                    showEmpty()
                }
            }
        })
    }

    /**
     * Hides the card and the grid and shows only the empty view. It is used both for errors and
     * for an empty response.
     */
    fun showEmpty() {
        subjectCorrelationView.visibility = GONE
        gridSwitchBtnView.visibility = GONE
        emptyView.visibility = VISIBLE
    }

}
