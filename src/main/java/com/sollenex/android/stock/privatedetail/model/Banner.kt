/*
 * Describes one banner parsed from JSON: its image, its link target and an integer location.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

data class Banner(
        @Expose
    val config_name: String,
        @Expose
    val link_url: String,
        @Expose
    val location: Int,
        @Expose
    val photo_url: String
)
