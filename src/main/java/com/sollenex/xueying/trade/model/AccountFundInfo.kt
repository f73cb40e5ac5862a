/*
 * Holds one account's fund snapshot. The Gson annotations map JSON into the fields, with
 * cash_value and day_trade_remaining_str mapped onto renamed properties, and Parcelable lets the
 * object cross Android component boundaries. writeToParcel writes every field in declaration
 * order, and the Parcel constructor reads them back in that same order, so the two lists must
 * always be edited together. The platform rebuilds instances through CREATOR, which delegates to
 * that constructor.
 */
package com.sollenex.xueying.trade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 账户资金信息.
 */
data class AccountFundInfo(
    // 货币
    @Expose
    val currency: String?,
    // 现金
    @Expose
    @SerializedName("cash_value")
    val cashBalance: Double,
    // 市场价值
    @Expose
    private val marketValue: Double,
    // 市值
    @Expose
    val grossPositionValue: Double,
    // 持仓盈亏
    @Expose
    val unrealizedPnl: Double,
    // 持仓盈亏率
    @Expose
    val unrealizedPnlRate: Double,
    // 已实现盈亏
    @Expose
    private val realizedPnl: Double,
    // 初始保证金
    @Expose
    private val initialMargin: Double,
    // 维持保证金
    @Expose
    private val maintenanceMargin: Double,
    // 总资产
    @Expose
    val netLiquidation: Double,
    // 权益
    @Expose
    private val equityValue: Double,
    // 可用保证金
    @Expose
    val availableFund: Double,
    // SMA
    @Expose
    private val sma: Double,
    // 当前可用于购买股票的余额
    @Expose
    val buyingPower: Double,
    // 剩余流动性
    @Expose
    private val excessLiquidity: Double,
    // 免除 pdt 剩余比例
    @Expose
    @SerializedName("day_trade_remaining_str")
    val dayTradeRemaining: String?,
    // 免除 pdt 剩余等级
    @Expose
    val dayTradeRemainLevel: String?,
    // 账户类型
    @Expose
    private val accountType: String?,
    // 爆仓线
    @Expose
    val closeOutControl: Double,
    // 爆仓线等级
    @Expose
    val closeOutControlLevel: String?,
    // 杠杆
    @Expose
    val leverage: Double,
    // 日盈亏
    @Expose
    private val dailyPnl: Double,
    // 日盈亏率
    @Expose
    private val dailyPnlRate: Double,
    // 维持前瞻保证金
    @Expose
    val marginCushion: String?,
    // 维持前瞻保证金等级
    @Expose
    val marginCushionLevel: String?,
    // 余额细节
    @Expose
    private val balanceDetail: List<BalanceDetail>?
) : Parcelable {

    // 按 writeToParcel 的写入顺序读取
    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
        source.readString(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readDouble(),
        source.readString(),
        source.readDouble(),
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readString(),
        source.readArrayList(BalanceDetail::class.java.classLoader) as? List<BalanceDetail> ?: ArrayList()
    )

    /**
     * A parcel stores bare values with no field names, so each write must sit at the same position
     * as its matching read in the Parcel constructor. Adding, removing or reordering one write
     * without the matching read shifts every later value into the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(currency)
        dest?.writeDouble(cashBalance)
        dest?.writeDouble(marketValue)
        dest?.writeDouble(grossPositionValue)
        dest?.writeDouble(unrealizedPnl)
        dest?.writeDouble(unrealizedPnlRate)
        dest?.writeDouble(realizedPnl)
        dest?.writeDouble(initialMargin)
        dest?.writeDouble(maintenanceMargin)
        dest?.writeDouble(netLiquidation)
        dest?.writeDouble(equityValue)
        dest?.writeDouble(availableFund)
        dest?.writeDouble(sma)
        dest?.writeDouble(buyingPower)
        dest?.writeDouble(excessLiquidity)
        // These three strings sit between doubles, so the reader must switch to readString at
        // exactly the same positions. A null string is written as null and read back as null.
        dest?.writeString(dayTradeRemaining)
        dest?.writeString(dayTradeRemainLevel)
        dest?.writeString(accountType)
        dest?.writeDouble(closeOutControl)
        dest?.writeString(closeOutControlLevel)
        dest?.writeDouble(leverage)
        dest?.writeDouble(dailyPnl)
        dest?.writeDouble(dailyPnlRate)
        dest?.writeString(marginCushion)
        dest?.writeString(marginCushionLevel)
        // When balanceDetail is null, readArrayList gives back null and the constructor replaces
        // it with an empty ArrayList. A null list and an empty list therefore both come back as
        // empty after a round trip.
        dest?.writeList(balanceDetail)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountFundInfo> = object : Parcelable.Creator<AccountFundInfo> {
            // Unparceling goes through the secondary constructor, which reads the values back in
            // write order.
            override fun createFromParcel(source: Parcel) = AccountFundInfo(source)
            // Returns a null-filled array of the requested size for the platform to fill.
            override fun newArray(size: Int) = arrayOfNulls<AccountFundInfo>(size)
        }
    }


}
