/*
 * Holds per-account trading feature flags that are read from JSON through Gson and passed between
 * Android components as a Parcelable. Four flags come from the constructor.
 * isSupportCurrencyTrading is set afterwards, either by Gson through reflection or by the parcel
 * constructor once the primary constructor has run. writeToParcel emits five ints of 1 or 0, and
 * the parcel constructor consumes them in the same order.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FdTrade(@Expose val enableMarketDepth: Boolean,
              @Expose val enableBrokerSeat: Boolean,
              @Expose val enableOrderDirectionPlus: Boolean,
              @Expose val enableHoldingSwitch: Boolean,
): Parcelable {
    /**
     * Whether position rows open the buy/sell strip (PositionAdapter.isSelectionMode); absent in
     * the JSON means off.
     */
    @Expose
    @SerializedName("supportCurrencyTrading")
    var isSupportCurrencyTrading: Boolean = false
        /**
         * The setter is private, so once an object is built only Gson and the parcel constructor
         * assign this value.
         */
        private set

    /**
     * Read order must match writeToParcel: market depth, broker seat, order direction plus,
     * holding switch, currency trading.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0) {
        // The fifth int is read in the secondary constructor's body because the primary
        // constructor takes only four flags.
        isSupportCurrencyTrading = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (enableMarketDepth) 1 else 0)
        parcel.writeInt(if (enableBrokerSeat) 1 else 0)
        parcel.writeInt(if (enableOrderDirectionPlus) 1 else 0)
        parcel.writeInt(if (enableHoldingSwitch) 1 else 0)
        parcel.writeInt(if (isSupportCurrencyTrading) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the four constructor flags, and hashCode mixes the same four; for example, with
     * only enableMarketDepth true, hashCode returns 31^3 = 29791.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FdTrade) return false

        return enableMarketDepth == other.enableMarketDepth
                && enableBrokerSeat == other.enableBrokerSeat
                && enableOrderDirectionPlus == other.enableOrderDirectionPlus
                && enableHoldingSwitch == other.enableHoldingSwitch
    }

    override fun hashCode(): Int {
        var result = if (enableMarketDepth) 1 else 0
        result = 31 * result + (if (enableBrokerSeat) 1 else 0)
        result = 31 * result + (if (enableOrderDirectionPlus) 1 else 0)
        result = 31 * result + (if (enableHoldingSwitch) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "FdTrade(enableMarketDepth=$enableMarketDepth, enableBrokerSeat=$enableBrokerSeat, enableOrderDirectionPlus=$enableOrderDirectionPlus, enableHoldingSwitch=$enableHoldingSwitch)"
    }


    companion object CREATOR : Parcelable.Creator<FdTrade> {
        override fun createFromParcel(parcel: Parcel): FdTrade {
            return FdTrade(parcel)
        }

        override fun newArray(size: Int): Array<FdTrade?> {
            return arrayOfNulls(size)
        }
    }
}
