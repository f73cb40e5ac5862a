/*
 * Wraps a single target_url string, exposed to Gson for serialization.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

data class SimpleCard(
        @Expose
        val target_url: String
)
