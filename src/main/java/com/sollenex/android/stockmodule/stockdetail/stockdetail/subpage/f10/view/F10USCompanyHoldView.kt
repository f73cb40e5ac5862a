/*
 * Shows a stock's institutional holdings list. bind stores the host fragment, quote and expanded
 * flag, then loadCompanyHolds requests the holdings for the quote's symbol through the module's
 * basic API. A successful non-empty response sets the title header and turns each item into a row
 * of four formatted cells for CommonInfoListView. Rows are cut to five when collapsed. The view
 * takes its Liveness from the bound fragment and passes itself as host of the response listener,
 * so bind must run before any load.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.USF10CompanyHoldDetail
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

class F10USCompanyHoldView : FrameLayout, Liveness {

    private val tabTitleView: TabTitleView by bindView(R.id.us_company_hold_tab_title)
    private val companyHoldListView: CommonInfoListView by bindView(R.id.us_company_hold_list_view)

    /**
     * Set by bind. When false and there are more than five items, formatItems keeps only the first
     * five.
     */
    private var expanded: Boolean = false

    /**
     * Held only for isAlive. It stays null until bind runs, so isAlive returns false before then.
     */
    private var fragment: AppBaseFragment? = null
    private var stockQuote: StockQuote? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.fragment_f10_us_company_hold, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.fragment_f10_us_company_hold, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.fragment_f10_us_company_hold, this)
    }

    /**
     * Stores the state that loadCompanyHolds and formatItems read, sets both text sizes to 13,
     * then starts the request. Calling it again replaces that state and issues a new request.
     */
    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote, expanded: Boolean) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.expanded = expanded
        companyHoldListView.setContentTextSize(13)
        companyHoldListView.setTitleTextSize(13)
        loadCompanyHolds()
    }

    fun loadCompanyHolds() {
        // Without a bound quote there is no symbol to request, so the call does nothing.
        val quote = stockQuote ?: return
        val manager = StockModuleManager.getInstance()
        val api = manager.basicApi
        // The view itself is passed as the listener's host, which ties the callback to this view's
        // isAlive result.
        api.getUsOrgHoldingDetail(quote.symbol, object : HostBoundListener<USF10CompanyHoldDetail>(this) {
            override fun onResponse(data: USF10CompanyHoldDetail?) {
                // A null response or an empty item list leaves the title and any rows already
                // shown unchanged.
                if (data?.items != null && data.items.size > 0) {
                    tabTitleView.bind("机构持仓明细", data.ed, false, null)

                    val sourceList = data.items
                    companyHoldListView.setData(formatItems(sourceList))
                }
            }

            // Failures are ignored and leave the previous content in place.
            override fun onErrorResponse(error: SNBFClientException) {}
        })
    }

    private fun formatItems(sourceList: List<USF10CompanyHoldDetail.ItemsBean>): Array<Array<CharSequence?>?> {

        // The collapsed view shows at most five rows
        val list = if (expanded || sourceList.size <= 5) {
            sourceList
        } else {
            // For example, 12 items while collapsed become rows for items 0 to 4. When expanded,
            // all 12 become rows.
            sourceList.subList(0, 5)
        }

        val result = arrayOfNulls<Array<CharSequence?>>(list.size)

        for (i in list.indices) {

            val item = list[i]

            val items = arrayOfNulls<CharSequence>(4)

            // Columns in order are holder name, held amount, share of total shares and change
            // ratio. Any null field shows as --.
            for (index in 0..3) {

                when (index) {

                    0 -> {
                        items[index] = if (item.org_holder == null) "--" else item.org_holder
                    }
                    1 -> {
                        items[index] = if (item.held_num == null) "--"
                        else TextFormatter.formatLargeNumber(item.held_num!!.toDouble())
                    }
                    2 -> {
                        items[index] = if (item.to_total_shares_ratio == null) "--"
                        else TextFormatter.formatPercentZero(item.to_total_shares_ratio!!.toDouble(), 2)
                    }
                    3 -> {
                        items[index] = if (item.chg_ratio == null) "--"
                        else {
                            val value = item.chg_ratio!!.toDouble()
                            val text = TextFormatter.formatSignedPercentZero(value, 2)
                            // Only the change cell is coloured, with the colour picked by
                            // ChartColorUtil from the numeric value. The other cells stay plain
                            // text.
                            spanColor(text, ChartColorUtil(context).colorForValue(value))
                        }
                    }
                }
            }
            result[i] = items
        }

        return result
    }

    /**
     * Wraps the whole string, from index 0 to its length, in a single foreground colour span.
     */
    private fun spanColor(s: String, color: Int): CharSequence {
        val spannableString = SpannableString(s)
        spannableString.setSpan(ForegroundColorSpan(color), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    // Alive only while the hosting fragment is alive
    override fun isAlive(): Boolean {
        val frag = fragment ?: return false
        return frag.isAlive()
    }
}
