/*
 * Describes one related cube by name, symbol, percent and description, keeping its cube id
 * private.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.annotations.Expose

data class RelatedCube(
    @Expose var name: String,
    @Expose var symbol: String,
    @Expose var percent: Double,
    @Expose var desc: String,
    @Expose private var cubeId: Long
)
