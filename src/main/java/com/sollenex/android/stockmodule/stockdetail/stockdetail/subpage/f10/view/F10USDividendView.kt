/*
 * Shows a stock's dividend list under a header that opens a full dividend screen. bind stores the
 * host fragment, quote and expanded flag, setupViews configures the header and text sizes, and
 * loadDividends fetches items for the quote's symbol. A non-empty response is turned into rows of
 * formatted text cells for CommonInfoListView, cut to five rows unless expanded. Liveness comes
 * from the bound fragment, and the view passes itself as host of the response listener, so bind
 * must come before loading.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.USF10Dividend
import com.sollenex.android.stockmodule.stockdetail.F10DividendActivity
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.DateUtil
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import java.util.Date

class F10USDividendView : FrameLayout, Liveness {

    private val usDividendListView: CommonInfoListView by bindView(R.id.us_dividend_list_view)
    private val tabTitleView: TabTitleView by bindView(R.id.us_dividend_tab_title)

    private var fragment: AppBaseFragment? = null
    private var stockQuote: StockQuote? = null

    /**
     * Read by setupViews to hide the header and by formatItems to lift the five-row cap.
     */
    private var expanded: Boolean = false

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.fragment_f10_us_dividend, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.fragment_f10_us_dividend, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.fragment_f10_us_dividend, this)
    }

    fun bind(
        fragment: AppBaseFragment,
        stockQuote: StockQuote,
        expanded: Boolean
    ) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.expanded = expanded
        // setupViews runs before loadDividends so the header and text sizes are in place before
        // any rows arrive.
        setupViews()
        loadDividends()
    }

    private fun setupViews() {

        // In expanded mode the header is hidden, and with it the link to the full dividend screen.
        tabTitleView.visibility = if (expanded) View.GONE else View.VISIBLE

        tabTitleView.bind("分红派息", "", true, object : TabTitleView.ClickListener {
            override fun onClick(view: View?) {
                // stockQuote is read when the header is clicked, not when bind runs, so a later
                // bind changes which quote is sent.
                val intent = Intent(context, F10DividendActivity::class.java)
                // The cast needs the quote to be Parcelable at runtime, otherwise it throws. A
                // null quote is passed as a null extra.
                intent.putExtra("quote", stockQuote as Parcelable?)
                context.startActivity(intent)
            }
        })

        usDividendListView.setTitleTextSize(13)
        usDividendListView.setContentTextSize(13)
    }

    fun loadDividends() {

        // Returns without making a request when bind has not supplied a quote.
        val quote = stockQuote ?: return

        val manager = StockModuleManager.getInstance()
        val api = manager.basicApi

        // Sends the fixed arguments 1 and 10. The view itself is the listener's host, which ties
        // the callback to isAlive.
        api.getUsDividend(quote.symbol, 1, 10, object : HostBoundListener<USF10Dividend>(this) {
            override fun onResponse(data: USF10Dividend?) {
                // Null data, null items or an empty list leave the current rows untouched. Errors
                // are ignored the same way below.
                if (data != null && data.items != null && data.items.size > 0) {

                    val list = data.items

                    usDividendListView.setData(formatItems(list))

                }
            }
            override fun onErrorResponse(error: SNBFClientException) {}
        })

    }

    private fun formatItems(sourceList: List<USF10Dividend.ItemsBean>): Array<Array<CharSequence?>?> {

        // The collapsed view shows at most five rows
        val list = if (expanded || sourceList.size <= 5) {
            sourceList
        } else {
            // Example: 8 items while collapsed become rows for items 0 to 4.
            sourceList.subList(0, 5)
        }

        val result = arrayOfNulls<Array<CharSequence?>>(list.size)

        for (i in list.indices) {

            val item = list[i]

            val items = arrayOfNulls<CharSequence>(4)

            // Cells are filled in order: explanation text, ex-right date, dividend date. A null
            // field becomes --.
            for (index in 0..2) {

                when (index) {

                    0 -> {
                        items[index] = if (item.explain == null) "--" else item.explain
                    }
                    1 -> {
                        // Both date fields are treated by Date as epoch milliseconds and printed
                        // as yyyy-MM-dd.
                        items[index] = if (item.exright_date == null) "--"
                        else DateUtil.formatDate(Date(item.exright_date!!), "yyyy-MM-dd")
                    }
                    2 -> {
                        items[index] = if (item.dividend_date == null) "--"
                        else DateUtil.formatDate(Date(item.dividend_date!!), "yyyy-MM-dd")
                    }
                }
            }
            result[i] = items
        }

        return result
    }

    // Alive only while the hosting fragment is alive
    override fun isAlive(): Boolean {
        // Before bind the fragment is null, so the view reports that it is not alive.
        val frag = fragment ?: return false
        return frag.isAlive()
    }
}
