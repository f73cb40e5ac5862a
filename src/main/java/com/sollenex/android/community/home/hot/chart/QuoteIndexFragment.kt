/*
 * Shows three index quotes and a rise/fall distribution bar with two counters, refreshed every
 * three seconds while this fragment and all its parents are resumed and visible. onViewCreated
 * first draws a default bar and "--" labels, then starts polling on an IO worker and fetches both
 * data sets once directly. Distribution items are sorted by type into an ordered list of bar
 * values and into count strings that are formatted into the up and down labels. Quotes are
 * reordered to follow getSymbols and given to the three HotIndexViews by position. The polling
 * subscription lives until onDestroy.
 */
package com.sollenex.android.community.home.hot.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.view.StateLineView
import com.sollenex.android.community.home.hot.view.HotIndexView
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.DisplayUtils
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.RiseFallDistribution
import com.sollenex.android.stockmodule.quotecenter.activity.LimitUpAndDownStatisticsActivity
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig as StockColor
import rx.Subscription
import rx.functions.Action0
import java.util.concurrent.TimeUnit

class QuoteIndexFragment : AppBaseFragment() {

    companion object {
        /**
         * A new list is built on each call; its order sets both the request and the position each
         * quote is bound to.
         */
        fun getSymbols(): List<String> {
            val symbols = ArrayList<String>()
            symbols.add("")
            symbols.add("")
            symbols.add("")
            return symbols
        }
    }

    /**
     * The nullable bound views are always reached through `?.`; the non-null ones are used
     * directly.
     */
    private val tvCollapseDownNumber: TextView? by bindView(R.id.collapse_tv_down_number)
    private val tvCollapseUpNumber: TextView? by bindView(R.id.collapse_tv_up_number)
    private val collapseStateLine: StateLineView? by bindView(R.id.collapse_state_line)
    private val collapseRoot: RelativeLayout by bindView(R.id.collapse_root)
    private val indexView1: HotIndexView by bindView(R.id.index_view1)
    private val indexView2: HotIndexView by bindView(R.id.index_view2)
    private val indexView3: HotIndexView by bindView(R.id.index_view3)

    /**
     * Captured once and replaced only by refreshColors; the label colors use this field, while the
     * bar colors read StockColor.instance() afresh each time.
     */
    private var stockColor: StockColor = StockColor.instance()
    private var refreshSubscription: Subscription? = null

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the periodic task here ends polling; between onDestroyView and onDestroy, ticks
        // are gated only by isFragmentVisible.
        refreshSubscription?.unsubscribe()
        refreshSubscription = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quote_index, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Drawing the default state first means the bar and labels show placeholders until the
        // first distribution response.
        resetViews()
        // Polling starts with no delay, so together with the direct calls below, each data set may
        // be requested twice at start.
        startPolling()
        fetchDistribution()
        fetchQuotes()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun fetchQuotes() {
        // Asks for realtime quotes of the symbol list with both flags false.
        StockClientManager.instance().getBasicApi().getRealtimeQuotes(getSymbols(), false, false, object : ResponseListener<List<StockQuote>> {
            override fun onResponse(response: List<StockQuote>?) {
                val quotes = response as List<StockQuote>?
                handleQuotes(quotes)
            }

            override fun onErrorResponse(error: SNBFClientException?) {

            }

            // A null response is skipped and errors are ignored, so the index views keep their
            // last values.
            private fun handleQuotes(quotes: List<StockQuote>?) {
                quotes?.let {
                    bindQuoteIndexes(it)
                }
            }
        })
    }

    private fun bindQuoteIndexes(quotes: List<StockQuote>) {
        // Collects quotes in symbol-list order, not response order: with symbols A, B, C and a
        // response of C, A, the result is A, C, so position 1 receives C. A symbol missing from
        // the response shifts the later positions down.
        val indexInfoMap = ArrayList<StockQuote>()
        indexInfoMap.let {
            val symbols = getSymbols()
            for (i in symbols.indices) {
                for (j in quotes.indices) {
                    if (symbols[i] == quotes[j].symbol) {
                        indexInfoMap.add(quotes[j])
                    }
                }
            }
        }

        // Each index view receives the whole list plus its position.
        indexView1.bindQuote(indexInfoMap,0)
        indexView2.bindQuote(indexInfoMap,1)
        indexView3.bindQuote(indexInfoMap,2)

        // The listener is set again on every quote response, replacing the previous one; before
        // the first response arrives, the root has no click handler.
        collapseRoot.setOnClickListener {
            LimitUpAndDownStatisticsActivity.start(context)
            // Reports a tracking event with the codes 3700 and 23.
            EventManager.getInstance().report(TrackEvent(3700, 23))
        }

    }

    private fun fetchDistribution() {
        StockClientManager.instance().getBasicApi().getRiseFallDistribution(object : ResponseListener<RiseFallDistribution> {
            override fun onResponse(response: RiseFallDistribution?) {
                val distribution = response as RiseFallDistribution?
                handleDistribution(distribution)
            }

            override fun onErrorResponse(error: SNBFClientException) {

            }

            private fun handleDistribution(distribution: RiseFallDistribution?) {
                // A null distribution or an empty item list restores the default bar and the "--"
                // labels.
                if (distribution?.items == null || distribution.items.size <= 0) {
                    resetViews()
                    return
                }

                // The label strings start empty, so a type missing from the response formats as an
                // empty string in its label.
                var rise = ""
                var riseLimit = ""
                var fall = ""
                var fallLimit = ""
                val valuesForStateLine = ArrayList<Int>()
                val valuesForStandalone = ArrayList<RiseFallDistribution.ItemsBean>()

                // Called once for each non-empty distribution response, before the items are
                // sorted.
                EmptyStateManager.getInstance().cancel("")

                for (itemsBean in distribution.items) {
                    val count = itemsBean.count
                    val text = count.toString()
                    // Bar order depends on item type and arrival order: 11 is appended, 12 goes to
                    // the front, 5 goes to index min(1, size). With types 11, 5, 12 and counts 30,
                    // 40, 20, the list grows from [30] to [30, 40] to [20, 30, 40]; with 5 before
                    // 11 it ends as [20, 40, 30].
                    when (itemsBean.type) {
                        11 -> {
                            valuesForStateLine.add(itemsBean.count)
                            riseLimit = text
                        }
                        12 -> {
                            valuesForStateLine.add(0, itemsBean.count)
                            fallLimit = text
                        }
                        13 -> {
                            valuesForStandalone.add(itemsBean)
                            rise = text
                        }
                        14 -> {
                            valuesForStandalone.add(itemsBean)
                            fall = text
                        }
                        // Types 15 to 18 are ignored entirely.
                        15 -> {
                        }
                        16 -> {
                        }
                        17 -> {
                        }
                        18 -> {
                        }
                        5 -> {
                            valuesForStateLine.add(minOf(1, valuesForStateLine.size), itemsBean.count)
                            valuesForStandalone.add(itemsBean)
                        }
                        else -> {
                            valuesForStandalone.add(itemsBean)
                        }
                    }
                }

                // Only the bar values and the four strings are passed on.
                bindRiseFallText(rise, riseLimit, fall, fallLimit, valuesForStateLine)
            }
        })
    }

    fun resetViews() {
        clearTexts()
    }

    private fun clearTexts() {
        collapseStateLine?.run {
            styleStateLine(this)
        }
        tvCollapseUpNumber?.text = "--"
        tvCollapseDownNumber?.text = "--"
    }

    private fun bindRiseFallText(rise: String, riseLimit: String, fall: String, fallLimit: String, valuesForStateLine: ArrayList<Int>) {
        collapseStateLine?.run {
            // Replaces the bar data, keeping the three fixed colors, and forces a redraw.
            builder.setData(valuesForStateLine, buildStateLineColors()).apply()
            invalidate()
        }

        tvCollapseUpNumber?.let { tvUp ->
            tvCollapseDownNumber?.let { tvDown ->
                val collapseTvRise = context!!.resources.getString(R.string.quote_center_rise)
                val collapseTvFall = context!!.resources.getString(R.string.quote_center_fall)
                // The format strings take the limit count first and the plain count second.
                tvUp.text = String.format(collapseTvRise, riseLimit, rise)
                tvDown.text = String.format(collapseTvFall, fallLimit, fall)

                // Text colors come from the cached stockColor, so a new scheme shows only after
                // refreshColors and the next distribution bind.
                tvUp.setTextColor(stockColor.greaterCode)
                tvDown.setTextColor(stockColor.lessCode)
            }
        }

    }

    private fun styleStateLine(view: StateLineView) {
        // Three values of 1 form the placeholder data, matching the three entries of
        // buildStateLineColors.
        val defaultData = ArrayList<Int>().apply {
            add(1)
            add(1)
            add(1)
        }

        // Every size is given in dp and converted to pixels for the current context.
        StateLineView.StateLineBuilder.forView(view)
                .setHeight(DisplayUtils.dpToPx(context, 6f))
                .setArcWidth(DisplayUtils.dpToPx(context, 3f))
                .setEdgeMinWidth(DisplayUtils.dpToPx(context, 4f))
                .setInnerMinWidth(DisplayUtils.dpToPx(context, 5f))
                .setCornerRadius(DisplayUtils.dpToPx(context, 3f))
                .setData(defaultData, buildStateLineColors())
                .setColor(DisplayUtils.dpToPx(context, 2f))
                .apply()
    }

    /**
     * The colors are in a fixed order: less, neutral grey, greater.
     */
    private fun buildStateLineColors(): List<Int> {
        val style = StockColor.instance()
        val colors = ArrayList<Int>()
        colors.add(style.lessCode)
        colors.add(ContextCompat.getColor(context!!, R.color.color666666))
        colors.add(style.greaterCode)
        return colors
    }

    /**
     * Only updates the field; nothing is redrawn until the next distribution response.
     */
    fun refreshColors() {
        stockColor = StockColor.instance()
    }

    private fun startPolling() {
        // Runs on the IO worker every 3 seconds with no initial delay; a hidden fragment skips the
        // fetch but keeps ticking.
        refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(Action0 {
            if (isFragmentVisible()) {
                fetchDistribution()
                fetchQuotes()
            }
        }, 0, 3, TimeUnit.SECONDS)
    }

    private fun isFragmentVisible(): Boolean {
        // A resumed child whose parent has userVisibleHint false yields false, so a polling tick
        // then does nothing.
        var result = isResumed && userVisibleHint
        var fragment: Fragment = this
        // 逐级向上，所有父 Fragment 也须可见
        while (fragment.parentFragment != null) {
            fragment = fragment.parentFragment!!
            result = result && fragment.isResumed && fragment.userVisibleHint
        }
        return result
    }
}
