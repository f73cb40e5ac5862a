/*
 * Shows a stock's holding-change records as a four-column table, with a title bar that opens
 * F10StockChangeActivity for the same quote. Each constructor inflates the layout. Then bind
 * stores the fragment, quote and full-list flag, sets up the views and starts the request, and
 * loadChanges can be called again later to refresh. formatChangeRows turns the response's items
 * into rows, capping the row count in preview mode and filling missing fields with "--". The view
 * passes itself to the request listener as a Liveness, and its isAlive answer comes from the bound
 * fragment.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.USF10StockChange
import com.sollenex.android.stockmodule.stockdetail.F10StockChangeActivity
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

import java.util.Date

class F10USStockChangeView : FrameLayout, Liveness {

    /**
     * Null until bind runs, so isAlive reports false before then.
     */
    private var fragment: AppBaseFragment? = null
    private var stockQuote: StockQuote? = null
    /**
     * True hides the title bar and lifts the five-row cap in formatChangeRows.
     */
    private var fullList: Boolean = false

    private val usDividendListView: CommonInfoListView by bindView(R.id.us_stock_change_list_view)
    private val tabTitleView: TabTitleView by bindView(R.id.us_stock_change_tab_title)

    /**
     * Every constructor inflates the same layout into this view, so the bound child views above
     * can be found.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.fragment_f10_us_stock_change, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.fragment_f10_us_stock_change, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.fragment_f10_us_stock_change, this)
    }

    /**
     * The fields are assigned before initViews and loadChanges because both of them read these
     * fields.
     */
    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote, fullList: Boolean) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.fullList = fullList
        initViews()
        loadChanges()
    }

    private fun initViews() {
        // In full-list mode the title bar is hidden, and with it the link to the full page.
        this.tabTitleView.visibility = if (fullList) View.GONE else View.VISIBLE
        this.tabTitleView.bind("持股变动", "", true, object : TabTitleView.ClickListener {
            override fun onClick(view: View?) {
                context.startActivity(Intent(context, F10StockChangeActivity::class.java).apply {
                    // The cast requires the quote object to be Parcelable so it can travel as the
                    // intent extra.
                    putExtra("quote", stockQuote as Parcelable?)
                })
            }
        })

        this.usDividendListView.setContentTextSize(13)
        this.usDividendListView.setTitleTextSize(13)
    }

    fun loadChanges() {
        // Without a bound quote no request is made.
        val quote = this.stockQuote ?: return
        val api = StockClientManager.instance().getBasicApi()
        api.getUsStockChange(quote.symbol, 1, 20, 5, System.currentTimeMillis(), object : HostBoundListener<USF10StockChange>(this) {
            override fun onResponse(result: USF10StockChange?) {
                val items = result?.getItems()
                // A null or empty result leaves whatever rows are already shown in place.
                if (items != null && items.size > 0) {
                    usDividendListView.setData(formatChangeRows(items))
                }
            }

            override fun onErrorResponse(error: SNBFClientException) {
            }
        })
    }

    /**
     * Builds the table rows; only the first five entries are shown unless the full list is requested.
     */
    private fun formatChangeRows(all: List<USF10StockChange.ItemsBean>): Array<Array<CharSequence>> {
        // The cap only trims, so with 3 items and fullList false all 3 rows are kept.
        val list = if (!this.fullList && all.size > 5) all.subList(0, 5) else all
        return Array(list.size) {
            val item = list[it]
            // Inside this builder `it` is the column index, which shadows the row index used just
            // above.
            Array(4) {
                when (it) {
                    0 -> item.reporter_name ?: "--"
                    // td_date is treated as epoch milliseconds, as Date(Long) expects.
                    1 -> item.td_date?.let { DateUtil.format(Date(it), "yyyy-MM-dd") } ?: "--"
                    2 -> {
                        val vol = item.td_vol
                        if (vol == null) "--" else {
                            // The formatted text is wrapped in a single color that ChartColorUtil
                            // picks from the same volume value.
                            val str = TextFormatter.formatSignedNumber(vol)
                            val colorUtil = ChartColorUtil(context)
                            colorize(str, colorUtil.colorForValue(vol))
                        }
                    }
                    3 -> item.held_num_after_trading?.let { TextFormatter.formatLargeNumber(it) } ?: "--"
                    else -> ""
                }
            }
        }
    }

    /**
     * The span covers the whole string, and SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at
     * either end would not take the color.
     */
    private fun colorize(s: String, color: Int): CharSequence {
        val spannable = SpannableString(s)
        spannable.setSpan(ForegroundColorSpan(color), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Returns false until bind supplies a fragment, then follows that fragment's isAlive.
     */
    override fun isAlive(): Boolean {
        return fragment?.isAlive ?: false
    }
}
