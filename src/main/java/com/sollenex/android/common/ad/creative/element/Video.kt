/*
 * Describes one video asset: url, type string and integer size, dimensions and duration.
 */
package com.sollenex.android.common.ad.creative.element

import com.google.gson.annotations.Expose

data class Video(
    @Expose val size: Int,
    @Expose val width: Int,
    @Expose val height: Int,
    @Expose val duration: Int,
    @Expose val type: String,
    @Expose val url: String
)
