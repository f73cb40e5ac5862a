/*
 * Named list of PrivateLinePoint entries for one symbol, parsed by Gson.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

data class PrivateLineSeries(
    @Expose val list: List<PrivateLinePoint>,
    @Expose val name: String,
    @Expose val symbol: String
)
