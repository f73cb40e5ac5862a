package com.sollenex.xueying.trade.model

import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

/**
 * desc : 弹窗广告接口
 */
@Parcelize()
data class GeneralPushPopWindow(
    @Expose val id: Long,
    @Expose private val endTime: Long,
    @Expose val imgUrl: String?,
    @Expose val destinationUrl: String?,
    @Expose private val pushLocation: GeneralPushPage?
) : Parcelable
