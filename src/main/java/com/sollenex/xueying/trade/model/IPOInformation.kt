/*
 * Holds the details of one IPO offering and moves them between Android components as a Parcelable.
 * The `@Expose` annotations mark each constructor property for Gson. `writeToParcel` writes every
 * property in constructor order, and `CREATOR.createFromParcel` reads them back positionally in
 * that same order, so the two lists must change together. The nested `IPOOrder` may be null and
 * travels as its own Parcelable.
 */
package com.sollenex.xueying.trade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * The constructor's parameter order is also the parcel layout, because both `writeToParcel` and
 * `createFromParcel` follow it.
 */
data class IPOInformation(
    @Expose val allocationPrice: Double,
    @Expose val allotmentResultDate: Long,
    @Expose val allowedQuantities: String,
    @Expose val applicationEndDateTime: Long,
    @Expose val applicationEndDateTimeSnowx: Long,
    @Expose val applicationStartDateTime: Long,
    @Expose val companyName: String,
    @Expose val currency: String,
    @Expose val currentPriceUsedForCreditcheck: Double,
    @Expose val expectedOfferingSize: Double,
    @Expose val financingAvailable: Boolean,
    @Expose val financingRate: Double,
    @Expose val highPriceRange: Double,
    @Expose val highestPriceRange: Double,
    @Expose val ipoBuyingPower: Double,
    @Expose val ipoName: String,
    @Expose val ipoOrder: IPOOrder?,
    @Expose val ipoStatus: String,
    @Expose val isMargin: Boolean,
    @Expose val listingDate: Long,
    @Expose val location: String,
    @Expose val lotwinAmount: Double,
    @Expose val lowPriceRange: Double,
    @Expose val lowestPriceRange: Double,
    @Expose val marginRate: Double,
    @Expose val market: String,
    @Expose val maxAvailableFund: Double,
    @Expose val minOrderSize: Double,
    @Expose val orderUpdatesAllowed: Boolean,
    @Expose val perFee: Double,
    @Expose val priceConfirmationDate: Long,
    @Expose val prospectus: String,
    @Expose val refundDate: Long,
    @Expose val symbol: String,
    @Expose val underwriter: String,
    @Expose val leverage: String
) : Parcelable {

    // Written by hand in the field order, as the Parcelize plugin would: the build has no
    // Parcelize compiler plugin.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(allocationPrice)
        dest.writeLong(allotmentResultDate)
        // Strings are written as is, and the reader maps a null back to "".
        dest.writeString(allowedQuantities)
        dest.writeLong(applicationEndDateTime)
        dest.writeLong(applicationEndDateTimeSnowx)
        dest.writeLong(applicationStartDateTime)
        dest.writeString(companyName)
        dest.writeString(currency)
        dest.writeDouble(currentPriceUsedForCreditcheck)
        dest.writeDouble(expectedOfferingSize)
        // A Parcel has no boolean write here, so true is stored as 1 and false as 0. The reader
        // treats only 1 as true, so any other int reads back as false.
        dest.writeInt(if (financingAvailable) 1 else 0)
        dest.writeDouble(financingRate)
        dest.writeDouble(highPriceRange)
        dest.writeDouble(highestPriceRange)
        dest.writeDouble(ipoBuyingPower)
        dest.writeString(ipoName)
        // `writeParcelable` records a null marker when `ipoOrder` is null, so the matching
        // `readParcelable` yields null and the nullable property round-trips.
        dest.writeParcelable(ipoOrder, flags)
        dest.writeString(ipoStatus)
        dest.writeInt(if (isMargin) 1 else 0)
        dest.writeLong(listingDate)
        dest.writeString(location)
        dest.writeDouble(lotwinAmount)
        dest.writeDouble(lowPriceRange)
        dest.writeDouble(lowestPriceRange)
        dest.writeDouble(marginRate)
        dest.writeString(market)
        dest.writeDouble(maxAvailableFund)
        dest.writeDouble(minOrderSize)
        dest.writeInt(if (orderUpdatesAllowed) 1 else 0)
        dest.writeDouble(perFee)
        dest.writeLong(priceConfirmationDate)
        dest.writeString(prospectus)
        dest.writeLong(refundDate)
        dest.writeString(symbol)
        dest.writeString(underwriter)
        // A new property must be appended here and at the same position in `createFromParcel`.
        // Otherwise every later read is misaligned, for example a `Long` date read as a `Double`
        // rate.
        dest.writeString(leverage)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IPOInformation> {
            // Arguments are positional, so the read calls must mirror the write order and types
            // exactly. The eleventh read, an `Int`, becomes `financingAvailable`, matching the
            // eleventh write.
            override fun createFromParcel(source: Parcel): IPOInformation = IPOInformation(
                    source.readDouble(),
                    source.readLong(),
                    source.readString() ?: "",
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readDouble(),
                    source.readDouble(),
                    source.readInt() == 1,
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readString() ?: "",
                    source.readParcelable(IPOOrder::class.java.classLoader),
                    source.readString() ?: "",
                    source.readInt() == 1,
                    source.readLong(),
                    source.readString() ?: "",
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readString() ?: "",
                    source.readDouble(),
                    source.readDouble(),
                    source.readInt() == 1,
                    source.readDouble(),
                    source.readLong(),
                    source.readString() ?: "",
                    source.readLong(),
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readString() ?: "")

            // Returns an array of nulls of the requested size, used when a Parcel unpacks an array
            // of these objects.
            override fun newArray(size: Int): Array<IPOInformation?> = arrayOfNulls(size)
        }
    }
}
