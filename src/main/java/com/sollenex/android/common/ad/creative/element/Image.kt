/*
 * Describes one image asset: its url, a type string and integer size, width and height.
 */
package com.sollenex.android.common.ad.creative.element

import com.google.gson.annotations.Expose

data class Image(
    @Expose val size: Int,
    @Expose val type: String,
    @Expose val width: Int,
    @Expose val height: Int,
    @Expose val url: String
)
