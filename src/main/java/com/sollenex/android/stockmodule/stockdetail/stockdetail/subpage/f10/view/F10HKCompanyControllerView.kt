/*
 * Shows a header and a short list of a Hong Kong stock's company leaders, each row filled with a
 * name and one more field from the leaders response. bind must run first: it stores the fragment,
 * quote and showAll flag that setupHeader, loadLeaders and formatLeaderRows all read, then sets up
 * the header and starts the request. With showAll false the header is visible, opens the full-list
 * activity, and the list is cut to five rows. With showAll true the header is hidden and every row
 * is shown. Liveness comes from the bound fragment, and the view passes itself as the host of the
 * response listener.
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
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.HKF10CompanyLeaders
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

/**
 * 港股 F10 公司高管。
 */
class F10HKCompanyControllerView : FrameLayout, Liveness {

    /**
     * Null until bind runs; while it is null, loadLeaders returns without making a request.
     */
    private var stockQuote: StockQuote? = null
    /**
     * Controls both whether the header is visible and whether formatLeaderRows cuts the list to
     * five rows.
     */
    private var showAll: Boolean = false
    /**
     * Source of isAlive; until bind sets it, isAlive answers false.
     */
    private var fragment: AppBaseFragment? = null

    private val hkLeadersListView: CommonInfoListView by bindView(R.id.hk_leaders_list_view)
    private val tabTitleView: TabTitleView by bindView(R.id.hk_leaders_tab_title)

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_hk_company_controller, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_hk_company_controller, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_hk_company_controller, this)
    }

    fun bind(fragment: AppBaseFragment, stockQuote: StockQuote, showAll: Boolean) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.showAll = showAll

        setupHeader()
        loadLeaders()
    }

    private fun setupHeader() {
        // The header is the link to the full list, so it is hidden when this view already shows
        // every row.
        tabTitleView.visibility = if (showAll) View.GONE else View.VISIBLE
        tabTitleView.bind("公司高管", "", true, object : TabTitleView.ClickListener {
            override fun onClick(view: View) {
                // The stored quote is passed to the activity as a Parcelable extra under the key
                // "quote".
                val intent = Intent(context, F10CompanyControllerActivity::class.java)
                intent.putExtra("quote", stockQuote as Parcelable)
                context.startActivity(intent)

                // Each tap also reports a tracking event with the bar name and the quote's type as
                // a string.
                val event = TrackEvent(1600, 89)
                event.addProperty("bar_name", "公司高管")
                event.addProperty("type", stockQuote!!.type.toString())
                EventFacade.report(event)
            }
        })

        hkLeadersListView.setTitleTextSize(13)
        hkLeadersListView.setContentTextSize(13)
    }

    fun loadLeaders() {
        val quote = stockQuote ?: return
        val manager = StockModuleManager.getInstance()
        val api = manager.getBasicApi()
        // This view is the listener's host, so the listener sees the liveness that the bound
        // fragment reports through isAlive.
        api.getHkCompanyLeaders(quote.symbol, object : HostBoundListener<HKF10CompanyLeaders>(this) {
            override fun onResponse(leaders: HKF10CompanyLeaders?) {
                // A null response, or a missing or empty list, leaves the list view untouched, so
                // any earlier rows stay on screen.
                if (leaders != null && leaders.skholder != null && leaders.skholder!!.size > 0) {
                    hkLeadersListView.setData(formatLeaderRows(leaders.skholder!!))
                }
            }

            // Failures change nothing on screen.
            override fun onErrorResponse(error: SNBFClientException) {
                // 错误静默处理
            }
        })
    }

    private fun formatLeaderRows(list: List<HKF10CompanyLeaders.SkholderBean>): Array<Array<CharSequence?>> {
        val rows: MutableList<Array<CharSequence?>> = ArrayList()
        
        // 限制显示数量
        val displayList = if (!showAll && list.size > 5) {
            // For example, 8 leaders with showAll false give rows for indices 0 to 4; with showAll
            // true all 8 are kept.
            list.subList(0, 5)
        } else {
            list
        }
        
        for (bean in displayList) {
            // Each row has four cells but only the first two are set; the other two stay null, and
            // a missing value shows as "--".
            val row = arrayOfNulls<CharSequence>(4)
            row[0] = bean.name ?: "--"
            row[1] = bean.psnname_ogdis ?: "--"
            rows.add(row)
        }
        return rows.toTypedArray()
    }
    
    /**
     * Answers false when bind has not run, because no fragment is stored.
     */
    override fun isAlive(): Boolean {
        return fragment?.isAlive() ?: false
    }
}
