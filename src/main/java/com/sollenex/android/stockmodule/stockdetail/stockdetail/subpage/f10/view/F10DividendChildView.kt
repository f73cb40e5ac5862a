/*
 * Fetches a stock's dividend history and shows it as a three-column list of year, plan text and
 * ex-dividend date. bind stores the fragment, quote and limited flag and shows or hides the title.
 * It then calls loadDividends, which sends the getCnBonus request. The response listener parses
 * the data object into F10DividendBean and passes the output of buildRows to the list view. The
 * listener is built with this view as its Liveness, and isAlive depends on the fragment stored by
 * bind, so bind has to run before a response can count as alive.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.F10DividendBean
import com.sollenex.android.stockmodule.stockdetail.F10DividendActivity
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.DateUtil
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import java.util.Date

class F10DividendChildView : FrameLayout, Liveness {
    private var stockQuote: StockQuote? = null
    /**
     * When true, the title is hidden and buildRows caps the list at five rows; buildRows reads it
     * when the response arrives, so the value from the latest bind wins.
     */
    private var limited = false
    private val dividendTitleView: TabTitleView by bindView(R.id.dividend_title)
    private val dividendInfoList: CommonInfoListView by bindView(R.id.divident_list)
    private var fragment: AppBaseFragment? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.fragment_f10_dividend_child, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.fragment_f10_dividend_child, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.fragment_f10_dividend_child, this)
    }

    /**
     * fragment may be null, and then isAlive reports false.
     */
    fun bind(fragment: AppBaseFragment?, quote: StockQuote, limited: Boolean) {
        this.fragment = fragment
        stockQuote = quote
        this.limited = limited
        if (!limited) {
            dividendTitleView.visibility = VISIBLE
            dividendTitleView.bind("分红", "", false, null)
        } else {
            dividendTitleView.visibility = GONE
        }
        loadDividends()
    }

    /**
     * Returns without doing anything until bind has supplied a quote; it is public so the parent
     * view can re-request on refresh.
     */
    fun loadDividends() {
        val quote = stockQuote ?: return
        val ctx = context
        // The loading dialog is used only when this view sits directly in F10DividendActivity; any
        // other host gets no dialog.
        if (ctx is F10DividendActivity) {
            ctx.showRequestingDialog()
        }
        val basicApi = StockClientManager.instance().basicApi
        basicApi.getCnBonus(quote.symbol, object : HostBoundListener<JsonObject?>(this) {

            override fun onResponse(response: JsonObject?) {
                onDataLoaded(response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                val ctx = context
                if (ctx is F10DividendActivity) {
                    ctx.dismissLoadingDialog()
                }
            }

            // The dialog is dismissed before parsing, so it closes even when the payload is null
            // or malformed. A missing or empty item list leaves the rows already shown in place.
            fun onDataLoaded(response: JsonObject?) {
                val ctx = context
                if (ctx is F10DividendActivity) {
                    ctx.dismissLoadingDialog()
                }
                if (response != null) {
                    try {
                        val jsonObject = response.getAsJsonObject("data")
                        val bean = GsonHolder.GsonProvider.getGson().fromJson(jsonObject, F10DividendBean::class.java)
                        if (bean != null && bean.dividendItemList != null && bean.dividendItemList.size > 0) {
                            dividendInfoList.setData(buildRows(bean.dividendItemList))
                        }
                    } catch (e: Exception) {
                        LogManager.error(e)
                    }
                }
            }

        })
    }

    /**
     * Stays false until bind stores a non-null fragment that is itself alive.
     */
    override fun isAlive(): Boolean {
        return fragment != null && fragment!!.isAlive()
    }

    private fun colorText(text: String): CharSequence? {
        return applyColor(text, ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context.theme))
    }

    /**
     * The span covers the whole string, and with EXCLUSIVE_EXCLUSIVE any text inserted at either
     * edge does not take the color.
     */
    private fun applyColor(text: String, color: Int): CharSequence? {
        val spannableString = SpannableString(text)
        val span = ForegroundColorSpan(color)
        spannableString.setSpan(span, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString

    }

    /**
     * The row count is the item count, capped at five when limited. For example, eight items give
     * five rows when limited and eight otherwise. Each row holds year, plan and a date-or-status
     * cell.
     */
    private fun buildRows(dividendItems: List<F10DividendBean.DividendItemBean>): Array<Array<CharSequence?>?> {
        // the compact (limited) layout shows at most five rows
        val cnt = if (limited) Math.min(5, dividendItems.size) else dividendItems.size
        val rows = arrayOfNulls<Array<CharSequence?>>(cnt)
        for (i in 0 until cnt) {
            val bean = dividendItems[i]
            val row = arrayOfNulls<CharSequence>(3)
            for (j in 0 until 3) {
                if (j == 0) {
                    row[j] = if (bean.dividend_year == null) "--" else colorText(bean.dividend_year)
                } else if (j == 1) {
                    row[j] = if (bean.plan_explain == null) "--" else colorText(bean.plan_explain)
                } else if (j == 2) {
                    // A cancellation date takes precedence and yields 取消分红 even if an ex-dividend
                    // date exists. Otherwise the ex-dividend value is used as epoch milliseconds
                    // and formatted yyyy-MM-dd. Unlike the other columns, this cell also colors
                    // its placeholder.
                    var text = "- -"
                    if (bean.cancle_dividend_date != null) {
                        text = "取消分红"
                    } else {
                        if (bean.ashare_ex_dividend_date != null) {
                            val time: Long = bean.ashare_ex_dividend_date
                            text = time.let { DateUtil.formatDate(Date(it), "yyyy-MM-dd") }
                        }
                    }
                    row[j] = colorText(text)
                }
            }
            rows[i] = row
        }
        return rows
    }

}
