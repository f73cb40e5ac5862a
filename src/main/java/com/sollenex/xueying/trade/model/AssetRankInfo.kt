/*
 * Holds one symbol's profit summary, with unrealized, realized and total figures, holding days and
 * currency. The fields are mutable, so callers can change them after Gson fills them. Parcelable
 * support mirrors the fund model: one fixed field order is shared by the writer and the reader.
 */
package com.sollenex.xueying.trade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * 当前的收益情况.
 */
data class AssetRankInfo(
    // 名称
    @Expose
    var name: String?,
    // 标的
    @Expose
    var symbol: String,
    // 标的类型
    @Expose
    var etype: String?,
    // 未实现盈利
    @Expose
    var unrealizedPnl: Double,
    // 已实现盈利
    @Expose
    var realizedPnl: Double,
    // 总盈利
    @Expose
    var totalPnl: Double,
    // 持有天数
    @Expose
    var days: String?,
    // 币种
    @Expose
    var currency: String?,
    // 最近修改时间
    @Expose
    var lastModify : Long,
    // 证券类型
    @Expose
    var securityType: String?,
    @Expose
    var type: Int,
    // 交易记录
    @Expose
    var transactions : String?
) : Parcelable {

    /**
     * Reads values in writeToParcel's order. symbol is non-nullable, so `!!` throws
     * NullPointerException if the string at that position comes back null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()!!,
        source.readString(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readString(),
        source.readLong(),
        source.readString(),
        source.readInt(),
        source.readString()
    )

    /**
     * lastModify is written as a long and type as an int. Reading either with a different width,
     * or in a different order, misaligns every value that follows.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(name)
        dest?.writeString(symbol)
        dest?.writeString(etype)
        dest?.writeDouble(unrealizedPnl)
        dest?.writeDouble(realizedPnl)
        dest?.writeDouble(totalPnl)
        dest?.writeString(days)
        dest?.writeString(currency)
        dest?.writeLong(lastModify)
        dest?.writeString(securityType)
        dest?.writeInt(type)
        dest?.writeString(transactions)
    }

    /**
     * Returns 0 because this object holds no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        /**
         * The static CREATOR field is what Parcel uses to rebuild instances of this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AssetRankInfo> = object : Parcelable.Creator<AssetRankInfo> {
            override fun createFromParcel(source: Parcel) = AssetRankInfo(source)
            // The platform fills this null array with rebuilt instances.
            override fun newArray(size: Int) = arrayOfNulls<AssetRankInfo>(size)
        }
    }

}
