/*
 * Shows how institutions' holdings in one stock changed, as a five-column list and, for stocks
 * that are not US stocks, a chart of holding ratio against price. bind stores the fragment, quote
 * and row limit, sets the headers for the US or non-US case and starts the matching request. The
 * request callback reads data.items, rebuilds llContent with one TabList5View row per item and
 * passes chart points to chartView. When the view sits in an F10CompanyHoldActivity, that
 * activity's requesting dialog is shown before each request and dismissed in both the success and
 * the error callback. The load methods do nothing until bind has set stockQuote.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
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
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.ChartColorUtil
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.F10ChartHoldBean
import com.sollenex.android.stockmodule.model.F10ChartItemBean
import com.sollenex.android.stockmodule.model.F10HoldBean
import com.sollenex.android.stockmodule.model.F10USHoldBean
import com.sollenex.android.stockmodule.stockdetail.F10CompanyHoldActivity
import com.sollenex.android.stockmodule.stockdetail.view.F10ChartView
import com.sollenex.android.stockmodule.stockdetail.view.TabList5View
import com.sollenex.android.stockmodule.util.NumberFormatUtils
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10HoldChildView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), Liveness {
    private val chartView: F10ChartView by bindView(R.id.f10_chart_view)
    private val header: TabList5View by bindView(R.id.tab_header)
    private val empty: View by bindView(R.id.empty_view_for_all)
    private val llContent: LinearLayout by bindView(R.id.ll_content)

    private var fragment: AppBaseFragment? = null
    private var stockQuote: StockQuote? = null
    /**
     * When true, the lists show at most five rows; the chart then gets only the same five points.
     */
    private var limitItems: Boolean = false

    init {
        inflate(getContext(), R.layout.fragment_f10_hold_child, this)
    }

    /**
     * Stays false until bind supplies a non-null fragment; the request listeners receive this view
     * as their host.
     */
    override fun isAlive(): Boolean {
        return fragment != null && fragment!!.isAlive
    }

    /**
     * The US branch hides the chart before loading, and the two branches differ only in the fourth
     * header and the endpoint called.
     */
    fun bind(fragment: AppBaseFragment?, stockQuote: StockQuote, limit: Boolean) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        this.limitItems = limit
        if (StockUtils.isUsStock(stockQuote.type)) {
            chartView.visibility = View.GONE
            header.setTexts("报告期", "机构家数", "持股比例", "变动股数", "股价")
            loadUsHolding()
        } else {
            chartView.visibility = View.VISIBLE
            header.setTexts("报告期", "机构家数", "持股比例", "较上期变动", "股价")
            loadCnHolding()
        }
    }

    /**
     * Returns without showing the dialog or calling the API if bind has not run yet.
     */
    fun loadUsHolding() {
        if (stockQuote == null) {
            return
        }
        if (context is F10CompanyHoldActivity) {
            (context as F10CompanyHoldActivity).showRequestingDialog()
        }
        StockModuleManager.getInstance().getBasicApi().getUsOrgHoldingChange(stockQuote!!.symbol, 5, object : HostBoundListener<JsonObject>(this@F10HoldChildView) {
            override fun onResponse(responseObj: JsonObject?) {
                handleUsResponse(responseObj)
            }

            // Only the dialog is dismissed here, so the rows, chart and empty view keep whatever
            // an earlier load left.
            override fun onErrorResponse(ex: SNBFClientException) {
                ex.printStackTrace()
                if (context is F10CompanyHoldActivity) {
                    (context as F10CompanyHoldActivity).dismissLoadingDialog()
                }
            }

            fun handleUsResponse(response: JsonObject?) {
                if (context is F10CompanyHoldActivity) {
                    (context as F10CompanyHoldActivity).dismissLoadingDialog()
                }

                // Built before the null check, so setData still runs with an empty point list when
                // the response is null.
                val chartPoint = F10ChartHoldBean("持股比例", "股价(USD)")

                if (response != null) {
                    // Clears old rows before refilling, so calling bind again does not stack
                    // duplicate rows; a null response keeps the old rows.
                    llContent.removeAllViews()
                    val jsonArray = response.getAsJsonObject("data").getAsJsonArray("items")
                    if (jsonArray.size() > 0) {
                        empty.visibility = View.GONE
                        header.visibility = View.VISIBLE
                        var len = jsonArray.size()
                        // For example, with 8 items and limitItems true, only indices 0 to 4 are
                        // shown; with limitItems false, all 8 are shown.
                        if (limitItems && len > 5) {
                            len = 5
                        }
                        val colorUtil = ChartColorUtil(context)
                        for (i in 0 until len) {
                            val bean = GsonHolder.getInstance().fromJson(jsonArray[i], F10USHoldBean::class.java)
                            val item = TabList5View(context!!)
                            // A null org_postion_calc shows "--" in the third column, and the
                            // fourth column takes its color from the sign of net_trade_vol through
                            // colorForValue.
                            item.setTexts(
                                    colorText(bean.chg_date),
                                    colorText(TextFormatter.stripTrailingZeros(bean.holder_num.toString())),
                                    if (bean.org_postion_calc == null) "--" else colorText(NumberFormatUtils.formatNumber(bean.org_postion_calc) + "%"),
                                    spanColor(TextFormatter.formatSignedAmount(bean.net_trade_vol.toDouble()), colorUtil.colorForValue(bean.net_trade_vol.toDouble())),
                                    colorText("" + NumberFormatUtils.formatNumber(bean.price))
                            )
                            llContent.addView(item)
                            // A null ratio is plotted as 0, while the list shows "--"; the other
                            // numbers pass through their string form before the float parse.
                            val point = F10ChartItemBean(
                                    if (bean.org_postion_calc == null) "0.00".toFloat() else bean.org_postion_calc.toString().toFloat(),
                                    bean.price.toString().toFloat(),
                                    bean.chg_date
                            )
                            // Inserting at index 0 reverses order: items A, B, C in the response
                            // become chart points C, B, A, while the rows stay A, B, C.
                            chartPoint.items.add(0, point)
                        }
                    } else {
                        empty.visibility = View.VISIBLE
                        header.visibility = View.GONE
                    }
                }
                // Runs for null, empty and filled responses alike; the chart stays hidden for US
                // stocks because bind set it to GONE.
                chartView.setData(chartPoint)
            }
        })
    }

    /**
     * Follows the same flow as loadUsHolding, but the request takes only the symbol and this
     * branch also toggles the chart's visibility.
     */
    fun loadCnHolding() {
        if (stockQuote == null) {
            return
        }
        if (context is F10CompanyHoldActivity) {
            (context as F10CompanyHoldActivity).showRequestingDialog()
        }
        StockModuleManager.getInstance().getBasicApi().getCnOrgHoldingChange(stockQuote!!.symbol, object : HostBoundListener<JsonObject>(this@F10HoldChildView) {
            override fun onResponse(responseObj: JsonObject?) {
                handleCnResponse(responseObj)
            }

            // As in the US branch, a failed request leaves the earlier content on screen.
            override fun onErrorResponse(ex: SNBFClientException) {
                ex.printStackTrace()
                if (context is F10CompanyHoldActivity) {
                    (context as F10CompanyHoldActivity).dismissLoadingDialog()
                }
            }

            fun handleCnResponse(response: JsonObject?) {
                if (context is F10CompanyHoldActivity) {
                    (context as F10CompanyHoldActivity).dismissLoadingDialog()
                }
                val chartPoint = F10ChartHoldBean("持股比例", "股价(元)")

                if (response != null) {
                    llContent.removeAllViews()
                    val jsonArray = response.getAsJsonObject("data").getAsJsonArray("items")
                    if (jsonArray.size() > 0) {
                        // Shows the chart again, since an earlier empty response may have hidden
                        // it.
                        chartView.visibility = View.VISIBLE
                        empty.visibility = View.GONE
                        header.visibility = View.VISIBLE
                        var len = jsonArray.size()
                        if (limitItems && len > 5) {
                            len = 5
                        }
                        val colorUtil = ChartColorUtil(context)
                        for (i in 0 until len) {
                            val bean = GsonHolder.getInstance().fromJson(jsonArray[i], F10HoldBean::class.java)
                            val item = TabList5View(context!!)
                            // The fourth column text comes from formatChg and its color from the
                            // sign of chg.
                            item.setTexts(
                                    colorText(bean.chg_date),
                                    colorText(bean.institution_num),
                                    colorText(NumberFormatUtils.formatNumber(bean.held_ratio) + "%"),
                                    spanColor(formatChg(bean), colorUtil.colorForValue(bean.chg.toDouble())),
                                    colorText("" + NumberFormatUtils.formatNumber(bean.price))
                            )
                            llContent.addView(item)
                            // held_ratio and price go straight into the point, with no null
                            // fallback as in the US branch.
                            val point = F10ChartItemBean(bean.held_ratio, bean.price, bean.chg_date)
                            chartPoint.items.add(0, point)
                        }
                    } else {
                        // With no items, the chart, header and rows give way to the shared empty
                        // view.
                        chartView.visibility = View.GONE
                        empty.visibility = View.VISIBLE
                        header.visibility = View.GONE
                    }
                }
                chartView.setData(chartPoint)
            }
        })
    }

    /**
     * Wraps text in the theme's level-1 text color; it is used for every column except the colored
     * change column.
     */
    private fun colorText(content: String): CharSequence {
        return spanColor(content, ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().theme))
    }

    private fun spanColor(content: String, color: Int): CharSequence {
        val str = SpannableString(content)
        // The span runs over the whole string, so an empty string gets a zero-length span and
        // shows nothing.
        str.setSpan(ForegroundColorSpan(color), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return str
    }

    /**
     * Turns a change value into text: a null bean gives "--", a chg of exactly 0f gives "不变", and
     * any other value goes to formatSignedPercent with 2 as its second argument.
     */
    private fun formatChg(bean: F10HoldBean?): String {
        var str: String
        if (bean == null) {
            str = "--"
        } else {
            if (bean.chg == 0f) {
                str = "不变"
            } else {
                str = TextFormatter.formatSignedPercent(bean.chg.toDouble(), 2)
            }
        }
        return str
    }
}
