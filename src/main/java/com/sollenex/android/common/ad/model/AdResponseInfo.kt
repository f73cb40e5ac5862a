/*
 * One served ad: its creative, its impression id, the ad group whose position selects it for
 * dispatch, and tracking monitors read from the JSON key monitor.
 */
package com.sollenex.android.common.ad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.sollenex.android.common.ad.creative.Creative

data class AdResponseInfo(
        @Expose
        val creative: Creative,
        @Expose
        val impressId: String,
        @Expose
        val adGroup: AdGroup,
        @Expose
        @SerializedName("monitor")
        val monitors: ArrayList<Monitor>)
