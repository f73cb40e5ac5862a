/*
 * A data class holding a nullable code and tag pair, both exposed to Gson.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

data class RankTag(
        @Expose
        var code: String?,
        @Expose
        var tag: String?
)
