/*
 * Describes one held position, with prices, values, profit figures and timestamps, that Gson can
 * read from JSON and Android components can pass around as a Parcelable. writeToParcel flattens
 * the 22 properties in declaration order, and the secondary constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order, so the two lists must change
 * together. equals and hashCode cover the same 22 properties, comparing doubles with compareTo and
 * mapping the Boolean to 1 or 0.
 */
package com.sollenex.xueying.trade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only tag is a var. Because it feeds equals and hashCode, changing it after the object is stored
 * in a HashSet or used as a HashMap key makes the object unfindable there. The exchange property
 * maps to the JSON key "etype" through SerializedName, while the parcel and toString use the name
 * exchange.
 */
class TradePosition(
        @Expose val fundAccount: String?,
        @Expose val symbol: String,
        @Expose val securityName: String,
        @Expose val quantity: Double,
        @Expose val currency: String,
        @Expose val marketPrice: Double,
        @Expose val marketPriceStr: String?,
        @Expose val marketValue: Double,
        @Expose val costPrice: Double,
        @Expose val costPriceStr: String?,
        @Expose val costValue: Double,
        @Expose val unrealizedPnl: Double,
        @Expose val unrealizedPnlRate: Double,
        @Expose val positionRatio: Double,
        @Expose val securityType: String?,
        @Expose val maturityDateAlert: Boolean,
        @Expose val type: Int,
        @Expose @SerializedName("etype") val exchange: String?,
        @Expose val updatedAt: Long,
        @Expose val createdAt: Long,
        @Expose var tag: String?,
        @Expose val underlyingSymbol: String?
) : Parcelable {

    /**
     * Values are read in exactly the order writeToParcel wrote them, because a Parcel has no field
     * names and one swapped read shifts every later value. The !! on symbol, securityName and
     * currency throws NullPointerException if the parcel holds null there, which writeToParcel
     * never writes for these non-null properties. maturityDateAlert comes back true only for a
     * stored 1.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readInt() == 1,
            parcel.readInt(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * writeString accepts null, so the nullable properties come back as null after the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fundAccount)
        parcel.writeString(symbol)
        parcel.writeString(securityName)
        parcel.writeDouble(quantity)
        parcel.writeString(currency)
        parcel.writeDouble(marketPrice)
        parcel.writeString(marketPriceStr)
        parcel.writeDouble(marketValue)
        parcel.writeDouble(costPrice)
        parcel.writeString(costPriceStr)
        parcel.writeDouble(costValue)
        parcel.writeDouble(unrealizedPnl)
        parcel.writeDouble(unrealizedPnlRate)
        parcel.writeDouble(positionRatio)
        parcel.writeString(securityType)
        // The Boolean is written as an Int, and readInt() == 1 in the parcel constructor turns it
        // back into a Boolean.
        parcel.writeInt(if (maturityDateAlert) 1 else 0)
        parcel.writeInt(type)
        parcel.writeString(exchange)
        parcel.writeLong(updatedAt)
        parcel.writeLong(createdAt)
        parcel.writeString(tag)
        parcel.writeString(underlyingSymbol)
    }

    /**
     * This returns 0 because no property holds a file descriptor, which is the only content this
     * bitmask flags.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The doubles use compareTo, so a NaN unrealizedPnlRate still equals itself and 0.0 differs
     * from -0.0, matching Double.hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TradePosition) return false

        return fundAccount == other.fundAccount &&
                symbol == other.symbol &&
                securityName == other.securityName &&
                quantity.compareTo(other.quantity) == 0 &&
                currency == other.currency &&
                marketPrice.compareTo(other.marketPrice) == 0 &&
                marketPriceStr == other.marketPriceStr &&
                marketValue.compareTo(other.marketValue) == 0 &&
                costPrice.compareTo(other.costPrice) == 0 &&
                costPriceStr == other.costPriceStr &&
                costValue.compareTo(other.costValue) == 0 &&
                unrealizedPnl.compareTo(other.unrealizedPnl) == 0 &&
                unrealizedPnlRate.compareTo(other.unrealizedPnlRate) == 0 &&
                positionRatio.compareTo(other.positionRatio) == 0 &&
                securityType == other.securityType &&
                maturityDateAlert == other.maturityDateAlert &&
                type == other.type &&
                exchange == other.exchange &&
                updatedAt == other.updatedAt &&
                createdAt == other.createdAt &&
                tag == other.tag &&
                underlyingSymbol == other.underlyingSymbol
    }

    override fun hashCode(): Int {
        var result = fundAccount?.hashCode() ?: 0
        result = 31 * result + symbol.hashCode()
        result = 31 * result + securityName.hashCode()
        result = 31 * result + quantity.hashCode()
        result = 31 * result + currency.hashCode()
        result = 31 * result + marketPrice.hashCode()
        result = 31 * result + (marketPriceStr?.hashCode() ?: 0)
        result = 31 * result + marketValue.hashCode()
        result = 31 * result + costPrice.hashCode()
        result = 31 * result + (costPriceStr?.hashCode() ?: 0)
        result = 31 * result + costValue.hashCode()
        result = 31 * result + unrealizedPnl.hashCode()
        result = 31 * result + unrealizedPnlRate.hashCode()
        result = 31 * result + positionRatio.hashCode()
        result = 31 * result + (securityType?.hashCode() ?: 0)
        // This uses the same 1/0 Boolean encoding as the parcel; for example, true after a running
        // result r gives 31*r+1.
        result = 31 * result + (if (maturityDateAlert) 1 else 0)
        // type is already an Int, so it is added directly without calling hashCode.
        result = 31 * result + type
        result = 31 * result + (exchange?.hashCode() ?: 0)
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + (underlyingSymbol?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every property in declaration order, including the mutable tag.
     */
    override fun toString() =
            "TradePosition(" +
                    "fundAccount=$fundAccount, " +
                    "symbol=$symbol, " +
                    "securityName=$securityName, " +
                    "quantity=$quantity, " +
                    "currency=$currency, " +
                    "marketPrice=$marketPrice, " +
                    "marketPriceStr=$marketPriceStr, " +
                    "marketValue=$marketValue, " +
                    "costPrice=$costPrice, " +
                    "costPriceStr=$costPriceStr, " +
                    "costValue=$costValue, " +
                    "unrealizedPnl=$unrealizedPnl, " +
                    "unrealizedPnlRate=$unrealizedPnlRate, " +
                    "positionRatio=$positionRatio, " +
                    "securityType=$securityType, " +
                    "maturityDateAlert=$maturityDateAlert, " +
                    "type=$type, " +
                    "exchange=$exchange, " +
                    "updatedAt=$updatedAt, " +
                    "createdAt=$createdAt, " +
                    "tag=$tag, " +
                    "underlyingSymbol=$underlyingSymbol)"

    /**
     * It is named CREATOR so that Kotlin exposes it as a static field of that name on
     * TradePosition, which Android's Parcel looks up when recreating instances.
     */
    companion object CREATOR : Parcelable.Creator<TradePosition> {
        override fun createFromParcel(parcel: Parcel): TradePosition {
            return TradePosition(parcel)
        }

        /**
         * Returns a null-filled array of the requested size, for Parcel to fill when it reads
         * typed arrays of positions.
         */
        override fun newArray(size: Int): Array<TradePosition?> {
            return arrayOfNulls(size)
        }
    }

}
