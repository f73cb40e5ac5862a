/*
 * One dated point from JSON, carrying both a percent and a value.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

data class PrivateLinePoint(
    @Expose val date: String,
    @Expose val percent: Double,
    @Expose val value: Double
)
