/*
 * Result of a risk check: whether it matched, plus a message.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

data class CheckRisk(
        @Expose
    val match: Boolean,

        @Expose
    val message: String
)
