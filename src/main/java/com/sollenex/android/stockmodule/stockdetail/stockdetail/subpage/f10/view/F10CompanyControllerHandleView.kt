/*
 * Lists a stock's executive share changes as four-column rows under a header, with an empty view
 * when the list has no items. bind stores the fragment, quote and row limit, labels the header,
 * then calls loadData, which fetches the changes by symbol and rebuilds the row container from the
 * response items. When the view is hosted directly in F10CompanyControllerActivity, the activity's
 * requesting dialog is shown before the request and dismissed on both response and error.
 * Share-change cells are colored by the sign of the change through ChartColorUtil, and every other
 * cell uses the theme's level-one text color.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.F10CompanyHandleBean
import com.sollenex.android.stockmodule.stockdetail.F10CompanyControllerActivity
import com.sollenex.android.stockmodule.stockdetail.view.TabList4View
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.util.StockUtils
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import java.util.Date

class F10CompanyControllerHandleView : FrameLayout, Liveness {

    private var stockQuote: StockQuote? = null
    /**
     * When true, at most five rows are drawn, so 12 items give 5 rows; when false, every item gets
     * a row.
     */
    private var limitRows: Boolean = false

    private val header: TabList4View by bindView(R.id.tab_header)
    private val empty: View by bindView(R.id.empty_view_for_all)
    private val llContent: LinearLayout by bindView(R.id.ll_content)

    private var fragment: AppBaseFragment? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.fragment_f10_company_introduction, this);
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.fragment_f10_company_introduction, this);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.fragment_f10_company_introduction, this);
    }

    fun bind(fragment: AppBaseFragment?, stockQuote: StockQuote?, limitRows: Boolean) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.limitRows = limitRows

        header.setTexts("高管", "公告日期", "变动股数", "均价")

        loadData()
    }

    /**
     * Can be called again after bind; each non-null response clears llContent before adding rows,
     * so repeated loads replace rows rather than appending them.
     */
    fun loadData() {
        if (stockQuote == null) return

        // showRequestingDialog
        if (context is F10CompanyControllerActivity) {
            (context as F10CompanyControllerActivity).showRequestingDialog()
        }

        val api = StockModuleManager.getInstance().basicApi
        val symbol = stockQuote!!.symbol
        api.getCnShareholderChanges(symbol,
            object : HostBoundListener<JsonObject>(this) {
                override fun onResponse(obj: JsonObject?) {

                    // dismissLoadingDialog
                    if (context is F10CompanyControllerActivity) {
                        (context as F10CompanyControllerActivity).dismissLoadingDialog()
                    }

                    // A null body only dismisses the dialog; existing rows and visibility are left
                    // as they were.
                    obj?.let {
                        llContent.removeAllViews()
                        val data = obj.getAsJsonObject("data")
                        val items = data.getAsJsonArray("items")
                        val len = items.size()
                        // Header and empty view are toggled to opposite states, so the column
                        // labels never sit above an empty list.
                        if (len > 0) {
                            empty.visibility = View.GONE
                            header.visibility = View.VISIBLE
                        } else {
                            empty.visibility = View.VISIBLE
                            header.visibility = View.GONE
                        }
                        var rows = items.size()
                        if (limitRows && rows > 5)
                            rows = 5
                        // One color helper is created per response and reused for every row.
                        val colorUtil = ChartColorUtil(context)
                        for (i in 0 until rows) {
                            val item = items.get(i)
                            val handleBean = GsonHolder.getGson().fromJson(item, F10CompanyHandleBean::class.java)
                            val row = TabList4View(context)
                            // A missing change amount shows "- -" and takes the color for 0.0;
                            // otherwise the same value drives both the signed text and its color.
                            val num = if (handleBean.chg_shares_num == null) "- -" else TextFormatter.formatSignedNumber(handleBean.chg_shares_num!!.toDouble())
                            val numColor = colorUtil.colorForValue(if (handleBean.chg_shares_num == null) 0.0 else handleBean.chg_shares_num!!.toDouble())
                            val col1 = themeColorText(handleBean.manage_name)

                            // chg_date is passed to Date(Long), so it is read as epoch
                            // milliseconds and shown as yyyy-MM-dd.
                            val dateMs = handleBean.chg_date
                            val dateStr = if (dateMs == null) "- -" else DateUtil.formatDate(Date(dateMs), "yyyy-MM-dd")
                            val col2 = themeColorText(dateStr)

                            val col3 = applyColor(num, numColor)

                            val price = if (handleBean.trans_avg_price == null) "- -" else StockUtils.formatPrice(handleBean.trans_avg_price!!.toDouble())
                            val col4 = themeColorText(price)

                            // The cell order follows the four header labels set in bind.
                            row.setTexts(col1, col2, col3, col4)
                            llContent.addView(row)
                        }
                    }
                }

                // Errors only dismiss the dialog; no empty state is shown and earlier rows remain.
                override fun onErrorResponse(exception: SNBFClientException) {
                    // dismissLoadingDialog
                    if (context is F10CompanyControllerActivity) {
                        (context as F10CompanyControllerActivity).dismissLoadingDialog()
                    }
                }
            })
    }

    /**
     * The themed color is resolved from the current theme on every call, so each cell follows the
     * active theme.
     */
    private fun themeColorText(text: String): CharSequence {
        return applyColor(text, ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme))
    }

    /**
     * The span covers the whole string; an empty string gets a zero-length span and shows nothing.
     */
    private fun applyColor(text: String, color: Int): CharSequence {
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(color), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    override fun isAlive(): Boolean {
        return fragment?.isAlive() ?: false
    }
}
