/*
 * Shows a US stock's latest institutional holding summary (price, holder count, position ratio and
 * net traded volume) above a child company-holder list. bindData stores the fragment and quote,
 * draws the tab title with an empty update time, binds the child view expanded and then requests
 * the summary. refresh repeats that request and asks the child view to reload its list. isAlive
 * reports the stored fragment's liveness, so it returns false until bindData has run.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.F10USHoldBean
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

class F10HoldUSView : FrameLayout, Liveness {

    /**
     * Set only by bindData; while it is null, isAlive returns false.
     */
    private var fragment: AppBaseFragment? = null
    private var stockQuote: StockQuote? = null

    private val childView: F10USCompanyHoldView by bindView(R.id.companyHolderView)
    private val tv_price: TextView by bindView(R.id.tv_price)
    private val tv_com_num: TextView by bindView(R.id.tv_com_num)
    private val tv_ratio: TextView by bindView(R.id.tv_ratio)
    private val tv_change: TextView by bindView(R.id.tv_change)
    private val tabTitleView: TabTitleView by bindView(R.id.tab_title)
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.fragment_f10_hold_us, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.fragment_f10_hold_us, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.fragment_f10_hold_us, this)
    }


    fun bindData (fragment: AppBaseFragment, stockQuote: StockQuote) {
        this.fragment = fragment
        this.stockQuote = stockQuote

        // The title is drawn at once with no time so it appears before the request returns;
        // onResponse redraws it with the change date.
        bindTabTitle("")

        stockQuote ?: return
        childView.bind(
            fragment = fragment,
            stockQuote = stockQuote,
            expanded = true
        )

        loadHoldData()
    }

    /**
     * Rebuilds the whole title on each call. Taps on the tip icon (iv_tip) build the explanation
     * dialog; taps on any other view are ignored.
     */
    private fun bindTabTitle(updateTime: String) {
        tabTitleView.bindWithTip(
            "机构持仓",
            updateTime,
            "机构持仓",
            false,
            object : TabTitleView.ClickListener {
                override fun onClick(v: View) {
                    if (v.id == R.id.iv_tip && context != null) {
                        AlertDialogBuilder.with(context).setTitle("机构持仓披露说明")
                            .setMessage("金融机构在每自然季度结束后45天内向SEC提交13-F文件披露其季度末持仓情况。示例财经每日更新已披露数据，但不保证数据准确性且不构成投资建议。")
                            .setPositiveText("我知道了")
                    }
                }
            }
        )
    }

    private fun loadHoldData() {
        // The quote comes from bindData; if it has not been set, no request is made.
        val stock = stockQuote ?: return
        StockModuleManager.getInstance().getBasicApi().getUsOrgHoldingChange(stock.symbol, 1, object :
            HostBoundListener<JsonObject>(this) {

            override fun onResponse(result: JsonObject?) {
                result ?: return
                // Only the first element of data.items is shown. An empty array leaves every field
                // and the title as they were.
                val items = result.getAsJsonObject("data").getAsJsonArray("items")
                if (items.size() > 0) {
                    val holdBean = GsonHolder.getGson().fromJson(items[0], F10USHoldBean::class.java)
                    tv_price.text = StockUtils.formatNumber(holdBean.price, 2)
                    // holder_num is converted to Int before it is formatted as a count.
                    tv_com_num.text = TextFormatter.formatCount(holdBean.holder_num.toInt())
                    // A null ratio or null net volume shows "--". The ratio is formatted to two
                    // decimals and gets a "%" suffix.
                    tv_ratio.text = holdBean.org_postion_calc?.let { StockUtils.formatNumber(it,2) + "%" } ?:"--"
                    tv_change.text = holdBean.net_trade_vol?.let { TextFormatter.formatVolume(it) } ?: "--"
                    // The colour is resolved from the raw net volume, and this runs even when that
                    // value is null.
                    tv_change.setTextColor(PrivilegeConfig.getInstance().resolveCode(holdBean.net_trade_vol))

                    // The title is replaced only when chg_date is non-empty; otherwise the earlier
                    // title stays.
                    if (!TextUtils.isEmpty(holdBean.chg_date)) {
                        bindTabTitle("更新时间 " + holdBean.chg_date)
                    }

                }
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Errors are only logged, so the views keep whatever values they last showed.
                error.printStackTrace()
            }
        })
    }

    /**
     * Reloads both the summary and the child list. If bindData has not run, the summary request
     * returns early.
     */
    fun refresh() {
        loadHoldData()
        childView.loadCompanyHolds()
    }

    override fun isAlive(): Boolean {
        // Liveness is delegated entirely to the fragment passed to bindData.
        return fragment?.isAlive() ?: false
    }
}
