/*
 * Shows exchange-rate quotes: when the view is created it requests a list of quotes, and if the
 * view still exists when the answer arrives it fills two parts of the screen from that list. The
 * top part compares the FX_USDCNY and FX_USDCNH entries: two values, an arrow, and a two-segment
 * StateLineView whose widths show which value is larger. The lower part fills one row for each of
 * six FX_*CNY symbols. Every up or down color and drawable depends on the sign of the percentage
 * and on StockColor's isVersionChanged flag. Errors go to ErrorNotifier, and refreshRates repeats
 * the same request.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.StateLineView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.DisplayUtils
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.util.PrivilegeConfig as StockColor
import com.sollenex.util.StockUtils

/**
 * Description:
 * 汇率行情
 */
class ExchangeRateFragment : ThemedFragment() {
    /**
     * Two-segment bar whose segment widths and colors are set in showTopRates.
     */
    private val stateLine by bindView<StateLineView>(R.id.state_line)
    private val tvUsdy by bindView<TextView>(R.id.tv_usdy)
    private val tvUsdh by bindView<TextView>(R.id.tv_usdh)
    private val ivArrow by bindView<ImageView>(R.id.iv_arrow)
    private val ivDotUsd by bindView<ImageView>(R.id.iv_dot_usd)
    private val ivDotGbp by bindView<ImageView>(R.id.iv_dot_gbp)
    private val ivDotEur by bindView<ImageView>(R.id.iv_dot_eur)
    private val ivDotJpy by bindView<ImageView>(R.id.iv_dot_jpy)
    private val ivDotHkd by bindView<ImageView>(R.id.iv_dot_hkd)
    private val ivDotAud by bindView<ImageView>(R.id.iv_dot_aud)
    /**
     * Despite the tv prefix these are row containers; bindRateRow looks up their tv_name and
     * tv_num children.
     */
    private val tvUsd by bindView<LinearLayout>(R.id.tv_usd)
    private val tvGbp by bindView<LinearLayout>(R.id.tv_gbp)
    private val tvEur by bindView<LinearLayout>(R.id.tv_eur)
    private val tvJpy by bindView<LinearLayout>(R.id.tv_jpy)
    private val tvHkd by bindView<LinearLayout>(R.id.tv_hkd)
    private val tvAud by bindView<LinearLayout>(R.id.tv_aud)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflates only while contentView is still null, so later calls return the view already
        // held instead of building a new one.
        if(contentView == null) {
            contentView = themedInflater.inflate(
                R.layout.fragment_money_exchange_rate,
                container,
                false
            )
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each creation of the view starts a new request, so a re-created view is filled again.
        requestRates()
    }

    private fun requestRates(){
        // The arguments are passed through unchanged. The views below pick entries out of the
        // returned list by symbol, so a symbol the server leaves out keeps its views unchanged.
        StockClientManager.instance().basicApi.screenFunds(
            4,
            44,
            "percent",
            "desc",
            1,
            10,
            object : ResponseListener<ArrayList<OldPortFolio>> {
                override fun onResponse(response: ArrayList<OldPortFolio>) {
                    // The answer can arrive after the view is gone; returning here keeps the bound
                    // view properties from being touched then.
                    if (view == null) {
                        return
                    }
                    showTopRates(response)
                    showRateItems(response)
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    // Only reports the error; the views keep whatever they showed before.
                    ErrorNotifier.showError(exception)
                }
            }
        )
    }


    /**
     * Each call sends a new request, and every answer updates the views when it arrives.
     */
    fun refreshRates() {
        requestRates()
    }

    private fun showTopRates(list: ArrayList<OldPortFolio>) {
        var usdy: OldPortFolio? = null
        var usdh: OldPortFolio? = null
        // If a symbol occurs more than once, the last occurrence wins.
        for (portFolio in list) {
            if ("FX_USDCNY" == portFolio.symbol) {
                usdy = portFolio
            } else if ("FX_USDCNH" == portFolio.symbol) {
                usdh = portFolio
            }
        }
        // The top part is updated only when both symbols are present; otherwise it is left
        // unchanged.
        if (usdy != null && usdh != null) {
            tvUsdy.text = StockUtils.formatValue(usdy.current, 4)
            tvUsdh.text = StockUtils.formatValue(usdh.current, 4)
            tvUsdh.setTextColor(StockColor.instance().resolveCode(usdh.percentage))
            // The arrow follows the sign of usdh.percentage. When isVersionChanged is true, up
            // uses the red drawable and down the green one; when it is false these are swapped.
            // Zero uses the flat drawable.
            val resId =
            if (usdh.percentage > 0) {
                if (StockColor.instance().isVersionChanged) {
                    R.drawable.stock_icon_capital_analysis_up_red
                } else {
                    R.drawable.stock_icon_capital_analysis_up_grn
                }
            } else if (usdh.percentage < 0) {
                if (StockColor.instance().isVersionChanged) {
                    R.drawable.stock_icon_capital_analysis_down_grn
                } else {
                    R.drawable.stock_icon_capital_analysis_down_red
                }
            } else {
                R.drawable.stock_icon_capital_analysis_flat
            }
            ivArrow.setImageDrawable(
                ResourceUtil.getResources().getDrawable(resId)
            )
            // The weights only show which value is larger, not by how much. For example, usdy 7.12
            // and usdh 7.10 give [6, 4], so the first segment is wider; equal values give [5, 5].
            val chartData = ArrayList<Int>()
            if (usdy.current > usdh.current) {
                chartData.add(6)
                chartData.add(4)
            } else if (usdy.current < usdh.current) {
                chartData.add(4)
                chartData.add(6)
            } else if (usdy.current == usdh.current) {
                chartData.add(5)
                chartData.add(5)
            }

            // Sizes are converted from dp to pixels for the current context. The colors from
            // getChartColors line up by index with chartData.
            StateLineView.StateLineBuilder.forView(stateLine)
                .setHeight(DisplayUtils.dpToPx(context, 6.0f))
                .setArcWidth(DisplayUtils.dpToPx(context, 3.0f))
                .setEdgeMinWidth(DisplayUtils.dpToPx(context, 4.0f))
                .setInnerMinWidth(0)
                .setCornerRadius(DisplayUtils.dpToPx(context, 3.0f))
                .setData(chartData, getChartColors(usdh))
                .apply()
        }
    }

    /**
     * The first color is a fixed resource and goes to the usdy segment. The second follows the
     * sign of usdh.percentage and goes to the usdh segment.
     */
    private fun getChartColors(usdh: OldPortFolio): List<Int> {
        val instance = StockColor.instance()
        return listOf(
            ResourceUtil.getColor(R.color.color3B7EEE),
            instance.resolveCode(usdh.percentage)
        )
    }

    private fun showRateItems(list: ArrayList<OldPortFolio>) {
        // Symbols not matched below are ignored, and a row whose symbol is missing keeps its
        // earlier text.
        for (portFolio in list) {
            when {
                "FX_USDCNY" == portFolio.symbol -> {
                    bindRateRow(portFolio, ivDotUsd, tvUsd)
                }
                "FX_GBPCNY" == portFolio.symbol -> {
                    bindRateRow(portFolio, ivDotGbp, tvGbp)
                }
                "FX_EURCNY" == portFolio.symbol -> {
                    bindRateRow(portFolio, ivDotEur, tvEur)
                }
                "FX_JPYCNY" == portFolio.symbol -> {
                    bindRateRow(portFolio, ivDotJpy, tvJpy)
                }
                "FX_HKDCNY" == portFolio.symbol -> {
                    bindRateRow(portFolio, ivDotHkd, tvHkd)
                }
                "FX_AUDCNY" == portFolio.symbol -> {
                    bindRateRow(portFolio, ivDotAud, tvAud)
                }
            }
        }
    }

    /**
     * The row text is the current value with 4 decimals, a space, the percentage with 2 decimals
     * formatted with both flags set, and a trailing "%".
     */
    private fun bindRateRow(portFolio: OldPortFolio, ivDot: ImageView, llItem: LinearLayout) {
        val tName = llItem.findViewById<View>(R.id.tv_name) as TextView
        tName.text = portFolio.name
        val tNum = llItem.findViewById<View>(R.id.tv_num) as TextView
        var strNum =
            StockUtils.formatValue(portFolio.current, 4, false, false) + " "
        strNum += StockUtils.formatValue(portFolio.percentage, 2, true, true)
        strNum += "%"
        tNum.text = strNum
        // Falling rows get the green dot when isVersionChanged is true and the red one otherwise,
        // with text in lessCode. Rising rows mirror this with greaterCode, and zero gets the gray
        // dot with equalCode.
        if (portFolio.percentage < 0) {
            ivDot.setImageDrawable(
                ResourceUtil.getResources()
                    .getDrawable(
                        if (StockColor.instance().isVersionChanged) {
                            R.drawable.bg_dot_green
                        } else {
                            R.drawable.bg_dot_red
                        }
                    )
            )
            tNum.setTextColor(
                StockColor.instance()
                    .lessCode
            )
        } else if (portFolio.percentage > 0) {
            ivDot.setImageDrawable(
                ResourceUtil.getResources()
                    .getDrawable(
                        if (StockColor.instance().isVersionChanged) {
                            R.drawable.bg_dot_red
                        } else {
                            R.drawable.bg_dot_green
                        }
                    )
            )
            tNum.setTextColor(
                StockColor.instance()
                    .greaterCode
            )
        } else {
            ivDot.setImageDrawable(
                ResourceUtil.getResources().getDrawable(R.drawable.bg_dot_gray)
            )
            tNum.setTextColor(
                StockColor.instance()
                    .equalCode
            )
        }
    }

    /**
     * Only delegates to the parent; no extra cleanup is done here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
