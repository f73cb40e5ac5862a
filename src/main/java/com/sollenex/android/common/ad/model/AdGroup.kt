/*
 * Holds an ad group's placement and delivery settings as parsed by Gson. @Expose marks each field
 * for Gson setups that only handle exposed fields, and adgroup_id maps onto id.
 */
package com.sollenex.android.common.ad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdGroup(
        @Expose
        val location: Int,
        @Expose
        val priority: Int,
        @Expose
        @SerializedName("adgroup_id")
        val id: Long,
        @Expose
        val positionId: String,
        @Expose
        var adPosition: Int,
        @Expose
        val orderId: Int,
        @Expose
        val campaignId: Int,
        @Expose
        val freqId: Int,
        @Expose
        val sellType: Int,
        @Expose
        val chargeType: Int,
        @Expose
        val expectDate: Int,
        @Expose
        val hour: ArrayList<String>,
        @Expose
        val adStrategy: Int,
        @Expose
        val exclusive: Int = 0)
