package com.sollenex.android.stockmodule.quotecenter.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.AHStockQuote
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.gear.util.DateUtil
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * 行情中心列表数据格式化工具类：将各类行情数据转换成展示字符串或设置到 View 上。
 */
class QuoteTextFormatter {
    /**
     * All helpers live in the companion, so callers use them without an instance and they share no
     * mutable state.
     */
    companion object {
        /**
         * 绑定持仓数据到 textView 具体展示内容
         * @param textView TextView，防呆处理非TextView
         * @param orderBy 排序类型，不同的排序类型获取展示的数据类型不同
         */
        fun bindPortfolioValue(textView: TextView?, bean: OldPortFolio, orderBy: String) {
            // The is-check both skips a null view and smart-casts it. A key that matches no branch
            // sets nothing, so the view keeps whatever text it already had.
            if (textView is TextView) {
                when (orderBy) {
                    "market_capital" -> setNumberText(textView, bean.marketCapital)
                    "percent" -> textView.setSignedPercent(bean.percentage)
                    "first_percent" -> textView.setSignedPercent(bean.firstPercent)
                    "percent5m" -> textView.setSignedPercent(bean.percent5m)
                    "current_year_percent" -> textView.setSignedPercent(bean.currentYearPercent)
                    "volume_ratio" -> textView.setDoubleOrDashForZero(bean.volumeRatio)
                    "none" -> textView.setText("")
                    "total_percent" -> textView.setSignedPercent(bean.totalPercent)
                    "value" -> textView.text = bean.hotValue.toInt().toString()
                    "dividend_yield" -> textView.setPercentText(bean.dividendYield, false)
                    "float_shares" -> setNumberText(textView, bean.floatShares)
                    "float_market_capital" -> setNumberText(textView, bean.floatMarketCapital)
                    "amount" -> setNumberText(textView, bean.amount)
                    "volume" -> textView.setPortfolioVolume(bean)
                    "main_net_inflows" -> setNumberText(textView, bean.mainNetInflows)
                    "income_cagr" -> textView.setSignedPercent(bean.incomeCagr)
                    "net_profit_cagr" -> textView.setSignedPercent(bean.netProfitCagr)
                    "total_shares" -> setNumberText(textView, bean.totalShares)
                    "pb_ttm" -> textView.setDoubleOrDashForZero(bean.pbTtm)
                    "pe_ttm" -> formatDecimalText(textView, bean.pe_ttm)
                    "amplitude" -> textView.setPercentText(bean.amplitude, false)
                    "turnover_rate" -> textView.setPercentText(bean.turnoverRate, false)
                    "roe_ttm" -> textView.setPercentText(bean.roeTtm, false)
                    "pb" -> textView.setDoubleOrDashForZero(bean.pb)
                    "ps" -> textView.setDoubleOrDashForZero(bean.ps)
                    "pcf" -> textView.setDoubleOrDashForZero(bean.pcf)
                    "issue_date_ts" -> textView.text = DateUtil.formatDate(bean.issue_date_ts, "yyyy-MM-dd")
                    "followers" -> setVolumeShortText(textView, bean.followers)
                    "current" -> textView.text = StockUtils.formatByTickSize(bean.tickSize, bean.current)
                }
            }
        }

        /**
         * 将字符串形式的数字格式化为两位小数展示，为空时显示 --
         * @param textView TextView
         * @param strNumber String类型数字
         */
        private fun formatDecimalText(textView: TextView, strNumber: String?) {
            // A null or empty string shows "--". Any other string is padded or cut to two decimals
            // in the string branch below, not parsed first.
            if (TextUtils.isEmpty(strNumber)) {
                textView.setText("--")
            } else {
                var formatNumber = ""
                // Tracing the branches: "12" becomes "12." plus two zeros, giving "12.00"; "12.3"
                // becomes "12.3" plus one zero, giving "12.30"; "12.345" goes through
                // StockUtils.numberFormat with two digits.
                val array = strNumber!!.split(".")
                var defaultCount = 2
                if (array.size >= 2) {
                    if (array[1].length >= 2) {
                        // Zeroing the pad count here means neither the formatted result nor the
                        // fallback gets extra zeros from the loop below.
                        defaultCount = 0
                        try {
                            formatNumber = StockUtils.numberFormat(strNumber.toDouble(), 2)
                        } catch (e: Exception) {
                            formatNumber += array[0] + "." + array[1].substring(0, 2)
                        }
                    } else {
                        formatNumber += array[0] + "." + array[1]
                        // One fraction digit leaves a count of 1, so the loop adds a single "0".
                        defaultCount -= array[1].length
                    }
                } else {
                    // 没有小数部分时保留整数部分，再补两位零
                    formatNumber += array[0] + "."
                }
                while (defaultCount > 0) {
                    formatNumber += "0"
                    defaultCount--
                }
                textView.text = formatNumber
            }
        }

        /**
         * 绑定模块数据到 textView 具体展示内容
         * @param textView TextView，防呆处理非TextView
         * @param orderBy 排序类型，不同的排序类型获取展示的数据类型不同
         */
        fun bindTopListValue(textView: TextView?, bean: TopListQuote, orderBy: String) {
            // Mirrors bindPortfolioValue for TopListQuote, but several fields are nullable here,
            // so null cases are routed to helpers that print "--" or skip.
            if (textView is TextView) {
                when (orderBy) {
                    "market_capital" -> setNumberText(textView, bean.marketCapital)
                    "percent" -> textView.setSignedPercent(bean.percent)
                    "first_percent" -> textView.setSignedPercent(bean.firstPercent)
                    "current" -> setCurrentPriceText(textView, bean)
                    "percent5m" -> textView.setSignedPercent(bean.percent5m)
                    "current_year_percent" -> textView.setSignedPercent(bean.currentYearPercent)
                    "volume_ratio" -> textView.setDoubleOrDashForZero(bean.volumeRatio)
                    "none" -> textView.setText("")
                    "total_percent" -> textView.setSignedPercent(bean.totalPercent)
                    "value" -> setNumberText(textView, bean.value)
                    "dividend_yield" -> textView.setPercentText(bean.dividendYield, false)
                    "float_shares" -> setNumberText(textView, bean.floatShares)
                    "float_market_capital" -> setNumberText(textView, bean.floatMarketCapital)
                    "amount" -> setNumberText(textView, bean.amount)
                    "volume" -> textView.setTopListVolume(bean)
                    "main_net_inflows" -> setNumberText(textView, bean.mainNetInflows)
                    "income_cagr" -> textView.setSignedPercent(bean.incomeCagr)
                    "net_profit_cagr" -> textView.setSignedPercent(bean.netProfitCagr)
                    "total_shares" -> setNumberText(textView, bean.totalShares)
                    "pb_ttm" -> textView.setDoubleOrDashForZero(bean.pbTtm)
                    "pe_ttm" -> setFormattedDouble(textView, bean.peTtm)
                    "amplitude" -> textView.setPercentText(bean.amplitude, false)
                    "turnover_rate" -> textView.setPercentText(bean.turnoverRate, false)
                    "roe_ttm" -> textView.setPercentText(bean.roeTtm, false)
                    "pb" -> textView.setDoubleOrDashForZero(bean.pb)
                    "ps" -> textView.setDoubleOrDashForZero(bean.ps)
                    "pcf" -> textView.setDoubleOrDashForZero(bean.pcf)
                    "issue_date_ts" -> bean.issueDateTs?.let {
                        // Runs only when issueDateTs is non-null; otherwise the previous text
                        // stays.
                        textView.text = DateUtil.formatDate(it, "yyyy-MM-dd")
                    }

                    "followers" -> setVolumeShortText(textView, bean.followers)
                }
            }
        }

        /**
         * 按最小变动价位格式化当前价，没有最小变动价位时按 0.01 处理
         */
        private fun setCurrentPriceText(textView: TextView?, bean: TopListQuote) {
            // A null current price returns at once and leaves the view's text untouched.
            val current = bean.current?:return
            val tickSize = bean.tickSize
            // A missing tick size falls back to 0.01 before formatting.
            textView?.text = StockUtils.formatByTickSize(tickSize?:0.01, current.toDouble())
        }

        /**
         * Unlike setDoubleOrDashForZero, a zero value is printed as a number; only null gives
         * "--", and that path also resets the color to equalCode.
         */
        private fun setFormattedDouble(textView: TextView, value: Double?) {
            if(!showPlaceholderIfNotDouble(textView,value)){
                // showPlaceholderIfNotDouble returns false only for a non-null Double, so the !!
                // cannot see null here.
                textView.text = StockUtils.numberFormat(value!!, 2)
            }
        }

        /**
         * 按排序类型给持仓数据的 TextView 设置涨跌颜色
         * @param textView TextView
         * @param orderBy 展示的数据类型
         */
        fun bindPortfolioColor(textView: TextView?, stockColor: PrivilegeConfig, bean: OldPortFolio, orderBy: String) {
            // Portfolio colors pass the fields straight to resolveCode. The "current" key is
            // colored by percentage and "value" by increment rather than by the shown field.
            if (textView is TextView) {
                when (orderBy) {
                    "none" -> textView.setTextColor(stockColor.equalCode)
                    "percent" -> textView.setTextColor(stockColor.resolveCode(bean.percentage))
                    "first_percent" -> textView.setTextColor(stockColor.resolveCode(bean.firstPercent))
                    "percent5m" -> textView.setTextColor(stockColor.resolveCode(bean.percent5m))
                    "current_year_percent" -> textView.setTextColor(stockColor.resolveCode(bean.currentYearPercent))
                    "volume_ratio" -> textView.setChangeColor(stockColor, bean.volumeRatio)
                    "main_net_inflows" -> textView.setTextColor(stockColor.resolveCode(bean.mainNetInflows))
                    "income_cagr" -> textView.setTextColor(stockColor.resolveCode(bean.incomeCagr))
                    "net_profit_cagr" -> textView.setTextColor(stockColor.resolveCode(bean.netProfitCagr))
                    "current" -> textView.setTextColor(stockColor.resolveCode(bean.percentage))
                    "value" -> textView.setTextColor(stockColor.resolveCode(bean.increment))
                    "total_percent" -> textView.setTextColor(stockColor.resolveCode(bean.totalPercent))
                    else                              -> textView.setTextColor(stockColor.equalCode)
                }
            }
        }

        /**
         * 绑定TopList到TextView
         */
        fun bindTopListColor(textView: TextView?, stockColor: PrivilegeConfig, bean: TopListQuote, orderBy: String) {
            // Unlike the portfolio version, nullable fields go through setColorByValue so null
            // gives equalCode; a null increment for "value" is passed on as 0.0.
            if (textView is TextView) {
                when (orderBy) {
                    "none" -> textView.setTextColor(stockColor.equalCode)
                    "percent" -> textView.setColorByValue(stockColor, bean.percent)
                    "first_percent" -> textView.setColorByValue(stockColor, bean.firstPercent)
                    "percent5m" -> textView.setColorByValue(stockColor, bean.percent5m)
                    "current_year_percent" -> textView.setColorByValue(stockColor, bean.currentYearPercent)
                    "volume_ratio" -> textView.setChangeColor(stockColor, bean.volumeRatio)
                    "main_net_inflows" -> textView.setColorByValue(stockColor, bean.mainNetInflows)
                    "income_cagr" -> textView.setColorByValue(stockColor, bean.incomeCagr)
                    "current" -> textView.setColorByValue(stockColor, bean.percent)
                    "net_profit_cagr" -> textView.setColorByValue(stockColor, bean.netProfitCagr)
                    "value" -> textView.setTextColor(stockColor.resolveCode(bean.increment?.toDouble() ?: 0.0))
                    "total_percent" -> textView.setColorByValue(stockColor, bean.totalPercent)
                    else -> textView.setTextColor(stockColor.equalCode)
                }
            }
        }

        /**
         * 绑定AH股快照类型数据到 TextView 上
         * @param textView TextView
         * @param orderBy 展示的数据类型
         */
        fun bindAhQuoteValue(textView: TextView, bean: AHStockQuote, orderBy: String) {
            // The view parameter is non-null here, so there is no guard; keys with no branch leave
            // the text as it was.
            when (orderBy) {
                "market_capital" -> setNumberText(textView, bean.marketCapital)
                "percent5m" -> textView.setSignedPercent(bean.percent5m)
                "current_year_percent" -> textView.setSignedPercent(bean.currentYearPercent)
                "volume_ratio" -> textView.setDoubleOrDashForZero(bean.volumeRatio)
                "dividend_yield" -> textView.setPercentText(bean.dividendYield, false)
                "float_shares" -> setNumberText(textView, bean.floatShares)
                "amount" -> setNumberText(textView, bean.amount)
                "volume" -> setNumberText(textView, bean.volume)
                "main_net_inflows" -> setNumberText(textView, bean.mainNetInflows)
                "total_shares" -> setNumberText(textView, bean.totalShares)
                "pe_ttm" -> textView.setDoubleOrDashForZero(bean.peTtm)
                "amplitude" -> textView.setPercentText(bean.amplitude, false)
                "turnover_rate" -> textView.setPercentText(bean.turnoverRate, false)
                "pb" -> textView.setDoubleOrDashForZero(bean.pb)
                "followers" -> setVolumeShortText(textView, bean.followers)
            }
        }

        /**
         * 绑定AH数据到TextView
         */
        fun bindAhQuoteColor(textView: TextView, stockColor: PrivilegeConfig, bean: AHStockQuote, orderBy: String) {
            // Every key without its own branch, including ones that have a value branch above,
            // gets equalCode.
            when (orderBy) {
                "percent5m" -> textView.setColorByValue(stockColor, bean.percent5m)
                "current_year_percent" -> textView.setColorByValue(stockColor, bean.currentYearPercent)
                "volume_ratio" -> textView.setChangeColor(stockColor, bean.volumeRatio)
                "main_net_inflows" -> textView.setColorByValue(stockColor, bean.mainNetInflows)
                "premium" -> textView.setColorByValue(stockColor, bean.premium)
                else -> textView.setTextColor(stockColor.equalCode)
            }
        }

        /**
         * 值为空或为 0 时显示平盘色，否则按 value - 1 的正负显示涨跌色
         */
        private fun TextView.setChangeColor(stockColor: PrivilegeConfig, value: Double?) {
            // The value is treated as a ratio around 1. For example, 1.3 resolves the color for
            // 0.3 and 0.8 resolves it for -0.2, while null and 0 count as missing and get
            // equalCode.
            if (value == null || value == 0.0) {
                setTextColor(stockColor.equalCode)
            } else {
                setTextColor(stockColor.resolveCode(value - 1))
            }
        }

        /**
         * 通过颜色工具类设置数字对应的颜色，为空时显示平盘色
         */
        fun TextView?.setColorByValue(stockColor: PrivilegeConfig, value: Double?) {
            // A null receiver makes both branches no-ops, so callers may pass an unchecked view.
            if (value == null) {
                this?.setTextColor(stockColor.equalCode)
            } else {
                this?.setTextColor(stockColor.resolveCode(value))
            }
        }

        /**
         * 设置持仓成交量，非按股计量的类型按每手股数换算
         */
        private fun TextView.setPortfolioVolume(bean: OldPortFolio) {
            // The type is stored as a string. A value that fails to parse falls back to 11, which
            // is then checked by StockUtils.isVolumeInShares like any parsed type.
            val type = try {
                bean.type.toInt()
            } catch (e: Exception) {
                11
            }
            if (StockUtils.isVolumeInShares(type)) {
                setNumberText(this, bean.volume)
            } else {
                // Non-share types are shown in lots; for example, a volume of 5000 with a lotSize
                // of 100 is passed on as 50 before unit scaling.
                setNumberText(this, bean.volume / bean.lotSize)
            }
        }

        private fun TextView.setTopListVolume(bean: TopListQuote) {
            if (StockUtils.isVolumeInShares(bean.type)) {
                setNumberText(this, bean.volume)
            } else {
                // A null volume becomes 0.0 and a null lotSize becomes 1, so a missing lot size
                // shows the raw volume.
                setNumberText(this, (bean.volume?.toDouble() ?: 0.0) / (bean.lotSize ?: 1))
            }
        }

        /**
         * 格式化数字转换展示
         * @param textView TextView
         * @param value 可以是任意Number类型
         */
        fun setNumberText(textView: TextView, value: Number?) {
            // A null value shows "--"; anything else goes through formatNumber with at most two
            // decimals and 万/亿/万亿 scaling.
            value?.toDouble()?.let {
                textView.text = value.formatNumber(2)
            } ?: let {
                textView.text = "--"
            }
        }

        /**
         * Both null and exactly 0.0 show "--", so a zero ratio is never shown as "0.00".
         */
        private fun TextView.setDoubleOrDashForZero(value: Double?) {
            when (value) {
                null -> text = "--"
                0.0 -> text = "--"
                else -> text = StockUtils.numberFormat(value, 2)
            }
        }

        /**
         * Always asks for a sign, so positive values get a leading "+".
         */
        fun TextView?.setSignedPercent(value: Double?) {
            this.setPercentText(value, true)
        }

        /**
         * showSign defaults to true, so callers must pass false explicitly to drop the "+". A null
         * receiver falls through the outer when and nothing happens.
         */
        fun TextView?.setPercentText(value: Double?, showSign: Boolean = true) {
            when {
                this is TextView -> {
                    when {
                        value == null -> text = "--"
                        // Zero never gets a sign and shows "0.00%". With showSign true, 1.5 gives
                        // "+1.50%" and -1.5 gives "-1.50%". String.format uses the default locale,
                        // so the decimal separator follows the device setting.
                        value == 0.0 || !showSign -> text = String.format("%.2f%%", value)
                        else -> text = String.format("%+.2f%%", value)
                    }
                }
            }
        }

        /**
         * A null tick size is passed as 0.0 here, unlike setCurrentPriceText, which uses 0.01.
         */
        fun setTickedPriceText(textView: TextView?, value: Double?, tickedSize: Double?) {
            when (value) {
                null -> textView?.text = "--"
                else -> textView?.text = StockUtils.formatByTickSize(tickedSize?:0.0, value)
            }
        }

        /**
         * Null and zero both show the flat icon. reverseColor only swaps which color pair marks
         * rises and falls; the arrow direction still follows the sign.
         */
        fun setTrendIcon(imageView: ImageView?, value: Int?, reverseColor: Boolean) {
            if (value == null) {
                imageView?.setImageResource(R.drawable.stock_smooth)
                return
            }

            if (reverseColor) {
                when {
                    value > 0 -> imageView?.setImageResource(R.drawable.stock_red_up)
                    value < 0 -> imageView?.setImageResource(R.drawable.stock_green_down)
                    else -> imageView?.setImageResource(R.drawable.stock_smooth)
                }
            } else {
                when {
                    value > 0 -> imageView?.setImageResource(R.drawable.stock_green_up)
                    value < 0 -> imageView?.setImageResource(R.drawable.stock_red_down)
                    else -> imageView?.setImageResource(R.drawable.stock_smooth)
                }
            }
        }

        /**
         * A null value returns without touching the text, so a recycled view keeps its old count.
         */
        fun setVolumeShortText(textView: TextView?, value: Long?) {
            if (value == null) return
            val format = DecimalFormat()
            format.maximumFractionDigits = 2
            format.minimumFractionDigits = 2
            // Counts below 10000 print as the raw integer. For example, 123456 divided as a float
            // gives 12.3456, shown as "12.35万", and 250000000 shows as "2.50亿". DecimalFormat uses
            // the default locale and forces two decimals here.
            val volumeText = when {
                value < 10000 -> "$value"
                value >= 100000000 -> format.format(value / 100000000f) + "亿"
                else -> format.format(value / 10000f) + "万"
            }
            textView?.text = volumeText
        }

        /**
         * 格式化数字并换算为万、亿、万亿单位，小数最多保留 maximumFractionDigits 位
         * 比如 1e10 -> 100亿, 1e7 -> 1000万
         */
        fun Number.formatNumber(maximumFractionDigits: Int): String {
            // The thresholds are strict, so exactly 1e4 stays "10000" and exactly 1e8 gives 10000
            // in 万, which formats as "10,000万" and is returned as "10000万" once the comma is
            // removed.
            val value = this.toDouble()
            // Uses US number symbols, with at most maximumFractionDigits decimals and no trailing
            // zeros, e.g. 123456 gives "12.35万" and 150000 gives "15万".
            val numberFormat = NumberFormat.getInstance(Locale.US)
            // 最多保留 maximumFractionDigits 位小数
            numberFormat.maximumFractionDigits = maximumFractionDigits

            // 小数位不补零
            numberFormat.minimumFractionDigits = 0

            // 对数值进行单位转换
            val formattedValue = when {
                // The checks run from the largest unit down, so only the first matching unit
                // applies and negative values scale the same way by magnitude.
                Math.abs(value) > 1e12 -> numberFormat.format(value / 1e12) + "万亿"
                Math.abs(value) > 1e8 -> numberFormat.format(value / 1e8) + "亿"
                Math.abs(value) > 1e4 -> numberFormat.format(value / 1e4) + "万"
                else -> numberFormat.format(value)
            }

            // 去掉可能存在的逗号
            return formattedValue.replace(",", "")
        }

        /**
         * For a Double? argument the check is true only for null. That case writes "--" and the
         * flat color and returns true, telling the caller to skip its own formatting.
         */
        fun showPlaceholderIfNotDouble(textView: TextView?, value: Double?): Boolean {
            return if(value !is Double){
                textView?.let {
                    it.text = "--"
                    // The placeholder color comes from the PrivilegeConfig singleton, not from a
                    // config passed by the caller.
                    it.setTextColor(PrivilegeConfig.getInstance().equalCode)
                }
                true
            }else{
                false
            }

        }
    }
}
