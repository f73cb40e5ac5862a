/*
 * Maps order status, side, type, market and currency codes from trading data to display strings,
 * icons and colors, and decides whether two trade-screen panels are shown. Each mapping is a
 * stateless switch on an exact, case-sensitive string. Unmatched codes fall back to an empty
 * string, null, the processing icon or the level-4 text color. getSymbolIcon puts a futures check
 * in front of getMarketIcon, which uses StockUtils market tests and the symbol suffix. The two
 * display checks read a locally stored flag first and consult the AccountManager settings only
 * when no flag is stored, defaulting to shown.
 */
package com.sollenex.xueying.trade.util

import android.content.Context
import android.graphics.drawable.Drawable
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme2.DrawableUtil
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.util.StockUtils
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.AccountManager
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp

object TradeViewUtil {
    /**
     * The status code must match exactly and case-sensitively; an unknown or differently cased
     * code yields an empty string, so callers cannot assume a non-empty label. PART_WITHDRAW and
     * PART_WAIT_WITHDRAW share one label.
     */
    fun getOrderStatusText(orderStatus: String): String = when (orderStatus) {
        "WAIT_REPORT" -> "处理中"
        "REPORTED" -> "等待成交"
        "PART_WITHDRAW" -> "部分撤单"
        "WITHDRAWED" -> "已撤单"
        "CONCLUDED" -> "全部成交"
        "INVALID" -> "订单作废"
        "PART_CONCLUDED" -> "部分成交"
        "PART_WAIT_WITHDRAW" -> "部分撤单"
        "WAIT_WITHDRAW" -> "等待撤单"
        "WITHDRAWING" -> "正在撤单"
        "NO_REPORT" -> "等待处理"
        "REPLACING" -> "修改中"
        "REPLACED" -> "已修改"
        "WAIT_REPLACE" -> "等待改单"
        "EXPIRED" -> "订单过期"
        else -> ""
    }

    /**
     * 获取订单状态对应的 icon drawable 资源
     */
    fun getOrderStatusIcon(orderStatus: String, context: Context): Drawable {
        // Statuses fall into four icons: pending states use processing, withdrawn states use
        // cancel, CONCLUDED and PART_CONCLUDED use done, and INVALID and EXPIRED use invalid. An
        // unknown code also gets the processing icon, so a new status string shows as pending
        // rather than blank.
        return when (orderStatus) {
            "WAIT_REPORT", "REPORTED",
            "WITHDRAWING",
            "NO_REPORT",
            "REPLACING", "REPLACED",
            "WAIT_REPLACE",
            "WAIT_WITHDRAW"
                -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_order_status_processing)
            "WITHDRAWED", "PART_WITHDRAW",
            "PART_WAIT_WITHDRAW"
                -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_order_status_cancel)
            "CONCLUDED"
                -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_order_status_done)
            "INVALID", "EXPIRED"
                -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_order_status_invalid)
            "PART_CONCLUDED"
                -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_order_status_done)
            else
                -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_order_status_processing)
        }
    }

    fun getOrderStatusColor(orderStatus: String, context: Context): Int {
        // The grouping matches getOrderStatusIcon except for the fallback: an unknown code takes
        // the level-4 text color like the withdrawn states, while the icon lookup treats it as
        // processing. The level-4 color is resolved from a theme attribute and follows the current
        // theme; the green, red and yellow values are fixed color resources.
        return when (orderStatus) {
            "WITHDRAWED", "PART_WITHDRAW",
            "PART_WAIT_WITHDRAW"
            -> DisplayUtils.getThemeColor(R.attr.attr_text_level4_color,context)
            "CONCLUDED"
            -> DrawableUtil.getColor(context, R.color.xy_primary_green)
            "INVALID", "EXPIRED"
            -> DrawableUtil.getColor(context, R.color.xy_primary_red)
            "PART_CONCLUDED"
            -> DrawableUtil.getColor(context, R.color.xy_primary_green)
            "WAIT_REPORT", "REPORTED",
            "WITHDRAWING",
            "NO_REPORT",
            "REPLACING", "REPLACED",
            "WAIT_REPLACE",
            "WAIT_WITHDRAW"
            -> DrawableUtil.getColor(context, R.color.xy_primary_yellow)
            else
            -> DisplayUtils.getThemeColor(R.attr.attr_text_level4_color,context)
        }
    }

    /**
     * Null or any code other than BUY and SELL yields an empty string.
     */
    fun getOrderSideText(s: String?, context: Context): String {
        return when (s) {
            "BUY" -> context.getString(R.string.order_buy)
            "SELL" -> context.getString(R.string.order_sell)
            else -> ""
        }
    }

    /**
     * Several codes share a label: STOP and STOP_LIMIT, the four opening and closing auction
     * types, and both trailing types. Null or an unmatched code yields an empty string.
     */
    fun getOrderTypeText(s: String?, context: Context): String {
        return when (s) {
            "MARKET" -> context.getString(R.string.order_mkt)
            "STOP" -> context.getString(R.string.order_stp)
            "LIMIT" -> context.getString(R.string.order_lmt)
            "STOP_LIMIT" -> context.getString(R.string.order_stp)
            "MARKET_ON_OPENING",
            "LIMIT_ON_OPENING",
            "MARKET_ON_CLOSE",
            "LIMIT_ON_CLOSE" -> context.getString(R.string.order_auction)
            "TRAIL",
            "TRAIL_LIMIT" -> context.getString(R.string.order_trail_stp)
            else -> ""
        }
    }

    fun getQuantityUnit(quantity: Int): String {
        // Only the exact values 7 and 50 select the lots unit; every other quantity, including 0
        // and negatives, gets the share unit.
        if (quantity == 7 || quantity == 50) {
            return ResourceUtil.getString(R.string.stock_option_lots)
        } else {
            return ResourceUtil.getString(R.string.order_share)
        }
    }

    @JvmStatic
    fun getSymbolIcon(s: String?, symbol: String, s1: String?, context: Context): Drawable? {
        // The futures check on s1 runs first, so a futures contract gets the futures tag even when
        // s would match a market in getMarketIcon.
        if (isFutures(s1)) {
            return DrawableUtil.getDrawable(context.resources, R.drawable.icon_tag_futures)
        }
        return getMarketIcon(s, symbol, context)
    }



    /**
     * Only the listed statuses produce a prompt, and INVALID and EXPIRED share the same text. Any
     * other status, including null, yields an empty string.
     */
    fun getWithdrawTip(s: String?): String {
        return when (s) {
            "WAIT_WITHDRAW" -> "撤单申请已提交，当前为已报待撤状态，未检测到成功，是否继续进行下单委托？"
            "PART_WAIT_WITHDRAW" -> "撤单申请已提交，当前为部分撤单成功状态，未全部撤单成功，是否继续进行下单委托？"
            "PART_WITHDRAW" -> "部分撤单成功，其余部分已成交无法撤回，是否继续进行下单委托？"
            "INVALID" -> "撤单失败，是否继续进行下单委托？"
            "EXPIRED" -> "撤单失败，是否继续进行下单委托？"
            else -> ""
        }
    }

    fun getMarketIcon(s: String?, symbol: String, context: Context): Drawable? {
        // The market tests run in order (US, Hong Kong, A-share), so the first StockUtils check
        // that accepts s decides the icon.
        if (StockUtils.isUsStock(s)) {
            return DrawableUtil.getDrawable(context.resources, R.drawable.icon_tag_us)
        } else if (StockUtils.isHkStock(s)) {
            return DrawableUtil.getDrawable(context.resources, R.drawable.icon_tag_hk)
        } else if (StockUtils.isAShare(s)) {
            // For A-shares the tag comes from a case-sensitive check of the symbol's ending. A
            // symbol ending in SZ gets the sz tag and one ending in SH gets the sh tag. A symbol
            // with neither ending falls through to null.
            if (symbol.endsWith("SZ")) {
                return DrawableUtil.getDrawable(context.resources, R.drawable.icon_tag_sz)
            }else if (symbol.endsWith("SH")) {
                return DrawableUtil.getDrawable(context.resources, R.drawable.icon_tag_sh)
            }
        }

        // Null is returned for any s outside the three markets and for A-share symbols without a
        // matching suffix, so callers must handle a missing icon.
        return null
    }

    /**
     * Only the exact WITHDRAWED code counts; PART_WITHDRAW and PART_WAIT_WITHDRAW return false.
     */
    fun isWithdrawed(s: String?): Boolean= s == "WITHDRAWED"


    /**
     * Compares against SecurityType.FUT.value, so null and STK both return false.
     */
    @JvmStatic
    fun isFutures(s: String?): Boolean = s == SecurityType.FUT.value

    @JvmStatic
    fun getCurrencyIcon(currency: String, context: Context): Drawable? {
        // The keys are the Currency enum's value strings, so matching is exact and case-sensitive;
        // a code outside the enum or in lower case, such as usd, returns null.
        return when (currency) {
            Currency.USD.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_usd)
            Currency.HKD.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_hkd)
            Currency.CNH.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_chn)
            Currency.JPY.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_jpy)
            Currency.SGD.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_sgd)
            Currency.GBP.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_gbp)
            Currency.CHF.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_chf)
            Currency.EUR.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_eur)
            Currency.AUD.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_au)
            Currency.NZD.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_nzd)
            Currency.DKK.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_dkk)
            Currency.NOK.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_nok)
            Currency.RUB.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_rub)
            Currency.ZAR.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_zar)
            Currency.SEK.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_sek)
            Currency.KRW.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_krw)
            Currency.MXN.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_mxn)
            Currency.PLN.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_pln)
            Currency.HUF.value -> DrawableUtil.getDrawable(context.resources, R.drawable.icon_trade_home_area_huf)
            else -> null
        }

    }

    /**
     * 盘口组件是否显示
     */
    @JvmStatic
    fun isPankouDisplayed() = if (XYTradeStorageHelp.getTradeStorage().hasKey("key_display_pankou")) {
        // A flag stored under key_display_pankou takes precedence over the account settings,
        // whatever its value.
        XYTradeStorageHelp.getTradeStorage().getBoolean("key_display_pankou", true)
    } else {
        // Without a stored flag, the account setting decides once settings are non-null. Example:
        // with no stored flag and enableMarketDepth false the result is false; with no stored flag
        // and no settings it is true.
        if (AccountManager.getInstance().getSettings() != null) {
            AccountManager.getInstance().getSettings().fdTrade.enableMarketDepth
        } else {
            // 默认值为展示
            true
        }
    }

    /**
     * 经纪商券源组件是否显示
     */
    @JvmStatic
    fun isBrokerListDisplayed() = if (XYTradeStorageHelp.getTradeStorage().hasKey("key_display_broker_list")) {
        // Uses the same precedence as isPankouDisplayed with key_display_broker_list and the
        // enableBrokerSeat setting; with neither a stored flag nor settings the panel is shown.
        XYTradeStorageHelp.getTradeStorage().getBoolean("key_display_broker_list", true)
    } else {
        if (AccountManager.getInstance().getSettings() != null) {
            AccountManager.getInstance().getSettings().fdTrade.enableBrokerSeat
        } else {
            // 默认值为展示
            true
        }
    }
}
