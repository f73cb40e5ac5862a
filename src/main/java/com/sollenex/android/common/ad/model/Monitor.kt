/*
 * Groups tracking callbacks under a monitor type that dispatchResponses matches, with the callback
 * list read from the JSON key content.
 */
package com.sollenex.android.common.ad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Monitor(
        @Expose
        val monitorType: Int,
        @Expose
        @SerializedName("content")
        val callbacks: ArrayList<MonitorCallback>)
