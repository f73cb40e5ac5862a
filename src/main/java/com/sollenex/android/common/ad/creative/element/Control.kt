/*
 * Holds three integer display settings for a creative.
 */
package com.sollenex.android.common.ad.creative.element

import com.google.gson.annotations.Expose

data class Control(
    @Expose val adMark: Int,
    @Expose val showFull: Int,
    @Expose val showTime: Int
)
