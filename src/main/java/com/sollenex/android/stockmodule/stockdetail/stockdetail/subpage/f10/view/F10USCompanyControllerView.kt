/*
 * Shows a US stock's company executives as a table of name, position and annual salary, under a
 * tab title that opens F10CompanyControllerActivity. bind stores the fragment, quote and
 * hideTabTitle flag, sets up the title, then calls loadLeaders, which fetches the leaders and
 * fills the list view. The same flag also limits the rows: with the title shown, formatRows keeps
 * at most five, and with it hidden it keeps all of them. Liveness is delegated to the fragment,
 * and is false before bind.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.USF10CompanyLeaders
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote

class F10USCompanyControllerView : FrameLayout, Liveness {
    private var fragment: AppBaseFragment? = null
    private var stockQuote: StockQuote? = null
    /**
     * When true, the title is hidden and formatRows keeps every row; when false, it keeps at most
     * five.
     */
    private var hideTabTitle: Boolean = false
    private val usLeadersListView by bindView<CommonInfoListView>(R.id.us_leaders_list_view)
    private val tabTitleView by bindView<TabTitleView>(R.id.us_leaders_tab_title)

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_us_company_controller, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_us_company_controller, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_us_company_controller, this)
    }

    fun bind(
        fragment: AppBaseFragment,
        stockQuote: StockQuote,
        hideTabTitle: Boolean
    ) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.hideTabTitle = hideTabTitle
        setUpTabTitle()
        loadLeaders()
    }

    private fun setUpTabTitle() {
        tabTitleView.visibility = if (hideTabTitle) View.GONE else View.VISIBLE
        tabTitleView.bind(
            "公司高管",
            "",
            true,
            object : TabTitleView.ClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(context, F10CompanyControllerActivity::class.java)
                    // The quote is passed as a Parcelable extra under the key "quote".
                    intent.putExtra("quote", stockQuote as Parcelable?)
                    context.startActivity(intent)
                    val trackEvent = TrackEvent(1600, 89)
                    trackEvent.addProperty("bar_name", "公司高管")
                    // bind sets stockQuote before it calls setUpTabTitle, so the quote is non-null
                    // whenever this listener runs.
                    trackEvent.addProperty("type", stockQuote!!.type.toString())
                    EventFacade.report(trackEvent)
                }

            }
        )
        usLeadersListView.setTitleTextSize(13)
        usLeadersListView.setContentTextSize(13)
    }

    fun loadLeaders() {
        // Only bind sets the quote, so calling this public method earlier does nothing.
        if (stockQuote == null) {
            return
        }
        StockModuleManager.getInstance().getBasicApi()
            .getUsCompanyLeaders(stockQuote!!.symbol, object :
                HostBoundListener<USF10CompanyLeaders>(this) {
                override fun onResponse(response: USF10CompanyLeaders?) {
                    handleLeaders(response)
                }

                private fun handleLeaders(leaders: USF10CompanyLeaders?) {
                    // A null or empty result leaves the list unchanged, and so do failed requests.
                    if (leaders != null && leaders.items != null && leaders.items.size > 0) {
                        //成功拿到了数据
                        if (leaders.items[0] != null && leaders.items[0].currency_code != null) {
                            //成功拿到了币种
                            val currency_code = leaders.items[0].currency_code
                            // The first item's currency code labels the salary column, so "USD"
                            // gives the header 年薪(USD).
                            val headers = arrayOf<CharSequence>("高管", "职务", "年薪($currency_code)")
                            try {
                                usLeadersListView.setDataWithTitle(headers, formatRows(leaders.items))
                            } catch (e: Exception) {
                                LogManager.instance.error(e)
                            }
                        } else {
                            //没有拿到币种
                            usLeadersListView.setData(formatRows(leaders.items))
                        }
                    }
                }

                override fun onErrorResponse(error: SNBFClientException) {
                    //请求失败时不做处理
                }
            })
    }

    /**
     * Each row has four slots, but only three are filled: name, position and formatted salary,
     * with "--" for any missing value. The fourth slot stays null.
     */
    private fun formatRows(list: List<USF10CompanyLeaders.ItemsBean>): Array<Array<CharSequence?>?> {
        var list = list
        // With the title shown, 8 leaders give 5 rows; with it hidden, all 8 are kept.
        if (!hideTabTitle && list.size > 5) {
            list = list.subList(0, 5)
        }
        val rows = arrayOfNulls<Array<CharSequence?>>(
            list
                .size
        )
        var i = 0
        val size = list.size
        while (i < size) {
            val leader = list[i]
            val values = arrayOfNulls<CharSequence>(4)
            for (j in 0..2) {
                when (j) {
                    0 -> values[j] = if (leader.getManager_name() == null) "--" else leader.getManager_name()
                    1 -> values[j] = if (leader.getPosition_name_cn() == null) "--" else leader.position_name_cn
                    // The salary is converted to a Double and then shortened by
                    // TextFormatter.formatLargeNumber.
                    2 -> values[j] =
                        if (leader.getSalary() == null) "--" else TextFormatter.formatLargeNumber(leader.getSalary().toDouble())
                    else -> {
                    }
                }
            }
            rows[i] = values
            i++
        }
        return rows
    }

    override fun isAlive(): Boolean {
        // Returns false before bind and whenever the fragment reports it is not alive.
        return fragment?.isAlive() ?: false
    }
}
