/*
 * Shows a header and a short table of a Hong Kong stock's dividend records, each row holding a
 * text field and two formatted dates. bind stores the fragment, quote and showAll flag, sets up
 * the header, then requests the data; the other methods read those stored values. With showAll
 * false the header is visible, opens the dividend activity, and rows are capped at five. With
 * showAll true the header is hidden and every returned record is formatted. Liveness comes from
 * the bound fragment, and the view hands itself to the response listener as its host.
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
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.HKF10Dividend
import com.sollenex.android.stockmodule.stockdetail.F10DividendActivity
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.DateUtil
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import java.util.Date

/**
 * 港股 F10 分红派息。
 */
class F10HKDividendView : FrameLayout, Liveness {

    /**
     * Null until bind runs; while it is null, loadDividends returns without making a request.
     */
    private var stockQuote: StockQuote? = null
    private var showAll: Boolean = false
    /**
     * Source of isAlive; until bind stores a fragment, isAlive answers false.
     */
    private var fragment: AppBaseFragment? = null

    private val hkDividendListView: CommonInfoListView by bindView(R.id.hk_dividend_list_view)
    private val tabTitleView: TabTitleView by bindView(R.id.hk_dividend_tab_title)

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_hk_dividend, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_hk_dividend, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_hk_dividend, this)
    }

    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote, showAll: Boolean) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.showAll = showAll

        setupHeader()
        loadDividends()
    }

    private fun setupHeader() {
        // Hidden when showAll is set, because clicking the header leads to the full list.
        tabTitleView.visibility = if (showAll) View.GONE else View.VISIBLE
        tabTitleView.bind("分红派息", "", true, object : TabTitleView.ClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, F10DividendActivity::class.java)
                // The stored quote goes to the activity as a Parcelable extra under the key
                // "quote".
                intent.putExtra("quote", stockQuote as Parcelable)
                context.startActivity(intent)
            }
        })

        hkDividendListView.setTitleTextSize(13)
        hkDividendListView.setContentTextSize(13)
    }

    fun loadDividends() {
        val quote = stockQuote ?: return
        val manager = StockModuleManager.getInstance()
        val api = manager.getBasicApi()
        // The request uses the stored quote's symbol, and this view is passed to the listener as
        // its liveness host.
        api.getHkDividend(quote.symbol, 1, 5, object : HostBoundListener<HKF10Dividend>(this) {
            override fun onResponse(dividend: HKF10Dividend?) {
                // Only a non-null, non-empty bonus list replaces the table; otherwise any earlier
                // rows stay on screen.
                if (dividend != null && dividend.bonus != null && dividend.bonus!!.size > 0) {
                    hkDividendListView.setData(formatBonusRows(dividend.bonus!!))
                }
            }

            // Errors are ignored, so the table keeps whatever it already shows.
            override fun onErrorResponse(error: SNBFClientException) {
                // 错误静默处理
            }
        })
    }

    private fun formatBonusRows(list: List<HKF10Dividend.BonusBean>): Array<Array<CharSequence?>> {
        val rows: MutableList<Array<CharSequence?>> = ArrayList()
        
        // 限制显示数量
        val displayList = if (!showAll && list.size > 5) {
            // For example, 7 records with showAll false give 5 rows; with showAll true all 7 are
            // formatted.
            list.subList(0, 5)
        } else {
            list
        }
        
        for (bean in displayList) {
            // Three of the four cells are set; the fourth stays null.
            val row = arrayOfNulls<CharSequence>(4)
            row[0] = bean.divdstep ?: "--"
            
            if (bean.dertsdiv != null) {
                // The value goes to Date(long), so it is read as epoch milliseconds and printed in
                // yyyy-MM-dd form.
                row[1] = DateUtil.format(Date(bean.dertsdiv!!), "yyyy-MM-dd")
            } else {
                row[1] = "--"
            }
            
            if (bean.datedivpy != null) {
                // Same conversion for the second date; a null value falls back to "--", as the
                // first column does.
                row[2] = DateUtil.format(Date(bean.datedivpy!!), "yyyy-MM-dd")
            } else {
                row[2] = "--"
            }
            rows.add(row)
        }
        return rows.toTypedArray()
    }
    
    override fun isAlive(): Boolean {
        return fragment?.isAlive() ?: false
    }
}
