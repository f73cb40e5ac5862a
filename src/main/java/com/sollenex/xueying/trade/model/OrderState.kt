/*
 * Pairs an order id with a nullable status and a nullable Preview, all mapped by Gson.
 */
package com.sollenex.xueying.trade.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderState(
        @Expose
        val orderId: Long,

        @Expose
        val orderStatus: String?,

        @Expose
        @SerializedName("preview")
        val preview: Preview?
)
