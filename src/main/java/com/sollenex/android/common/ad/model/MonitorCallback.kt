/*
 * One tracking endpoint; AdMonitorTask requests its url on a background thread.
 */
package com.sollenex.android.common.ad.model

import com.google.gson.annotations.Expose

data class MonitorCallback(
        @Expose
        val time: Int,
        @Expose
        val url: String)
