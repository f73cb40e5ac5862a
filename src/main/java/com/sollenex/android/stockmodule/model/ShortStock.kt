/*
 * Carries one stock's quote summary and its mini chart points as a Gson-exposed value object.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

/**
 * hasFollow is the only var, so it can be changed in place, and list is a mutable ArrayList.
 */
data class ShortStock(@Expose val symbol: String,
                      @Expose val name: String,
                      @Expose val current: Double,
                      @Expose val percent: Double,
                      @Expose val tickSize: Double,
                      @Expose val type: Int,
                      @Expose var hasFollow: Boolean,
                      @Expose val list: ArrayList<MiniStockChartPointData>)
