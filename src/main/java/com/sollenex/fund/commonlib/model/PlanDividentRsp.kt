/*
 * Gson model holding share type items and tip lines from a response.
 */
package com.sollenex.fund.commonlib.model

import com.google.gson.annotations.SerializedName

class PlanDividentRsp {
    @SerializedName("items")
    var items: List<ShareTypeItemRsp>? = null
    @SerializedName("tips")
    var tips: List<String>? = null
}
