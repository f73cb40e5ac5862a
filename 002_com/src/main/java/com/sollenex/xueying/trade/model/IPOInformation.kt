package com.sollenex.xueying.trade.model

import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@Parcelize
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
) : Parcelable
