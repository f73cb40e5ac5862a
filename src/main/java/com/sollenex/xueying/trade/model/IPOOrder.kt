package com.sollenex.xueying.trade.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * ipo订单信息
 *
 * @param allocateQuantity 配售数量
 * @param allocateAmount 配售金额
 * @param confirmQuantity 确认数量
 * @param confirmAmount 确认金额
 * @param ctime 创建时间
 * @param errorMessage 错误信息
 * @param expectQuantity 预期配售数量
 * @param expectAmount 预期配售金额
 * @param fundAccount 资金账号
 * @param id 订单id
 * @param orderStatus 订单状态
 * @param pabAccountId 投资账号
 * @param submitTime 提交时间
 * @param symbol 标的
 * @param utime 更新时间
 * @param verifyQuantity 验资数量
 * */
data class IPOOrder(

    @Expose
    private val allocateQuantity: Double,

    @Expose
    private val allocateAmount: Double,

    @Expose
    private val confirmQuantity: Double,

    @Expose
    private val confirmAmount: Double,
    @Expose
    private val ctime: Long,

    @Expose
    private val errorMessage: String,

    @Expose
    private val expectQuantity: Double,

    @Expose
    private val expectAmount: Double,

    @Expose
    private val fundAccount: String,

    @Expose
    private val id: Long,

    @Expose
    private val orderStatus: String,

    @Expose
    private val pabAccountId: String,

    @Expose
    private val submitTime: Long,

    @Expose
    private val symbol: String,

    @Expose
    private val utime: Long,

    @Expose
    private val verifyQuantity: Double,

    ) : Parcelable {

    // Written by hand in the field order, as the Parcelize plugin would: the build has no
    // Parcelize compiler plugin.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(allocateQuantity)
        dest.writeDouble(allocateAmount)
        dest.writeDouble(confirmQuantity)
        dest.writeDouble(confirmAmount)
        dest.writeLong(ctime)
        dest.writeString(errorMessage)
        dest.writeDouble(expectQuantity)
        dest.writeDouble(expectAmount)
        dest.writeString(fundAccount)
        dest.writeLong(id)
        dest.writeString(orderStatus)
        dest.writeString(pabAccountId)
        dest.writeLong(submitTime)
        dest.writeString(symbol)
        dest.writeLong(utime)
        dest.writeDouble(verifyQuantity)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IPOOrder> {
            override fun createFromParcel(source: Parcel): IPOOrder = IPOOrder(
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readLong(),
                    source.readString() ?: "",
                    source.readDouble(),
                    source.readDouble(),
                    source.readString() ?: "",
                    source.readLong(),
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readLong(),
                    source.readString() ?: "",
                    source.readLong(),
                    source.readDouble())

            override fun newArray(size: Int): Array<IPOOrder?> = arrayOfNulls(size)
        }
    }
}
