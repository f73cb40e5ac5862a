/*
 * Holds one order-page setting record mapped by Gson; every property carries @Expose, so a Gson
 * instance built to skip unexposed fields still reads and writes all fourteen.
 */
package com.sollenex.xueying.trade.model

import com.google.gson.annotations.Expose

/**
 * The can and show values stay Int, and ctime and utime stay Long; nothing here converts them.
 */
data class OrderPageSetting(
        @Expose
        val id: Int,

        @Expose
        val type: String,

        @Expose
        val typeDesc: String,

        @Expose
        val orderType: String,

        @Expose
        val canExtTrade: Int,

        @Expose
        val canPlaceGtc: Int,

        @Expose
        val atoType: Int,

        @Expose
        val status: Int,

        @Expose
        val reserved1: String,

        @Expose
        val reserved2: String,

        @Expose
        val showPreview: Int,

        @Expose
        val showPreviewV2: Int,

        @Expose
        val ctime: Long,

        @Expose
        val utime: Long
)
