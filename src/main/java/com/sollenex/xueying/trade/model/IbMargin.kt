/*
 * Holds margin and short-selling figures for one symbol, keeping every figure except
 * shortAvailable as a nullable string exactly as received. Every constructor parameter has a
 * default, so Kotlin also emits a no-argument constructor, and fields left unset stay null or 0.0.
 * equals, hashCode and toString cover all eight fields, and with no lateinit members they cannot
 * fail on unset values.
 */
package com.sollenex.xueying.trade.model

import com.google.gson.annotations.Expose

class IbMargin(
        @Expose var symbol: String? = null,
        @Expose var overnightMargin: String? = null,
        @Expose var interestRate: String? = null,
        @Expose var longInitialMargin: String? = null,
        @Expose var longMaintenanceMargin: String? = null,
        @Expose var shortMargin: String? = null,
        @Expose var shortFeeRate: String? = null,
        @Expose var shortAvailable: Double = 0.0
) {

    /**
     * The strings compare as text, so "0.5" and "0.50" make the objects unequal even though the
     * numbers match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IbMargin) return false

        return symbol == other.symbol &&
                overnightMargin == other.overnightMargin &&
                interestRate == other.interestRate &&
                longInitialMargin == other.longInitialMargin &&
                longMaintenanceMargin == other.longMaintenanceMargin &&
                shortMargin == other.shortMargin &&
                shortFeeRate == other.shortFeeRate &&
                shortAvailable.compareTo(other.shortAvailable) == 0
    }

    override fun hashCode(): Int {
        // Null fields add 0 to the hash. For example, all-null strings with shortAvailable 0.0
        // reduce to 0.0.hashCode(), which is 0, so the whole result is 0.
        var result = symbol?.hashCode() ?: 0
        result = 31 * result + (overnightMargin?.hashCode() ?: 0)
        result = 31 * result + (interestRate?.hashCode() ?: 0)
        result = 31 * result + (longInitialMargin?.hashCode() ?: 0)
        result = 31 * result + (longMaintenanceMargin?.hashCode() ?: 0)
        result = 31 * result + (shortMargin?.hashCode() ?: 0)
        result = 31 * result + (shortFeeRate?.hashCode() ?: 0)
        result = 31 * result + shortAvailable.hashCode()
        return result
    }

    override fun toString() =
            "IbMargin(" +
                    "symbol=$symbol, " +
                    "overnightMargin=$overnightMargin, " +
                    "interestRate=$interestRate, " +
                    "longInitialMargin=$longInitialMargin, " +
                    "longMaintenanceMargin=$longMaintenanceMargin, " +
                    "shortMargin=$shortMargin, " +
                    "shortFeeRate=$shortFeeRate, " +
                    "shortAvailable=$shortAvailable)"


}
