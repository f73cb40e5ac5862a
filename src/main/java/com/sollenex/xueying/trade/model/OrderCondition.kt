/*
 * Holds a set of order-related values that Gson can fill from the fields marked @Expose, and that
 * can be passed between Android components as a Parcelable. writeToParcel writes all thirteen
 * fields in one fixed order. The Parcel constructor reads them back in that same order, and the
 * CREATOR companion calls that constructor to rebuild each instance.
 */
package com.sollenex.xueying.trade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class OrderCondition(
    @Expose
    val currency: String?,

    @Expose
    private val contractFactor: String?,

    @Expose
    val lotSize: Double,

    @Expose
    private val etype: String?,

    @Expose
    private val tickSize: Double,
    @Expose
    val dayTradeRemaining: String?,

    @Expose
    val availableQuantityByCash: Double,

    @Expose
    val holdingQuantity: Double,

    @Expose
    val settledCash: Double,

    @Expose
    val inOrderList: Boolean,

    @Expose
    val orderListNotEmpty: Boolean,

    @Expose
    val availableFund: Double,

    @Expose
    private val nlvAlert: Boolean
) : Parcelable {

    /**
     * Named CREATOR so that Android finds it as the static creator every Parcelable needs.
     * newArray supplies arrays of empty slots for unparcelling typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<OrderCondition> {
        override fun createFromParcel(parcel: Parcel): OrderCondition {
            return OrderCondition(parcel)
        }

        override fun newArray(size: Int): Array<OrderCondition?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads values by position, so the order of string, string, double, string, double, string,
     * three doubles, two ints, double and int must match writeToParcel exactly, or every later
     * field is misread. Each flag reads as true only when its stored int is 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readDouble(),
        parcel.readInt() == 1
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(currency)
        dest?.writeString(contractFactor)
        dest?.writeDouble(lotSize)
        dest?.writeString(etype)
        dest?.writeDouble(tickSize)
        dest?.writeString(dayTradeRemaining)
        dest?.writeDouble(availableQuantityByCash)
        dest?.writeDouble(holdingQuantity)
        dest?.writeDouble(settledCash)
        // Each flag is stored as the int 1 or 0, which matches the readInt() == 1 checks in the
        // Parcel constructor.
        dest?.writeInt(if (inOrderList) 1 else 0)
        dest?.writeInt(if (orderListNotEmpty) 1 else 0)
        dest?.writeDouble(availableFund)
        dest?.writeInt(if (nlvAlert) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

}
