/*
 * Holds a Gson-mapped asset summary: two doubles, a raw JSON daily value, a timestamp and a
 * currency, compared by value over all five fields.
 */
package com.sollenex.xueying.trade.model

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose

class AssetInfo {
    @Expose
    var pnl: Double = 0.toDouble()
    @Expose
    var twr: Double = 0.toDouble()
    /**
     * This stays an unparsed JsonElement, so equality and hashing rely on Gson's structural equals
     * over its contents.
     */
    @Expose
    lateinit var daily: JsonElement
    @Expose
    var lastModify: Long = 0
    @Expose
    lateinit var currency: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssetInfo) return false

        // Using compareTo makes NaN equal NaN and makes 0.0 differ from -0.0, which matches
        // Double.hashCode, so equal objects still hash equal.
        return pnl.compareTo(other.pnl) == 0 &&
                twr.compareTo(other.twr) == 0 &&
                daily == other.daily &&
                lastModify == other.lastModify &&
                currency == other.currency
    }

    override fun hashCode(): Int {
        var result = pnl.hashCode()
        result = 31 * result + twr.hashCode()
        result = 31 * result + daily.hashCode()
        result = 31 * result + lastModify.hashCode()
        result = 31 * result + currency.hashCode()
        return result
    }

    override fun toString() =
            "AssetInfo(" +
                    "pnl=$pnl, " +
                    "twr=$twr, " +
                    "daily=$daily, " +
                    "lastModify=$lastModify, " +
                    "currency=$currency)"

}
