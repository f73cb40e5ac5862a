/*
 * Holds a list of news items, their count and two Long ids, each field marked @Expose for Gson.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

data class StockRecentNewsBean(
    @Expose
    public val items: ArrayList<StockRecentNewsItem>,
    @Expose
    public val size: Int,
    @Expose
    public val next_max_id: Long,
    @Expose
    public val next_id: Long
)
