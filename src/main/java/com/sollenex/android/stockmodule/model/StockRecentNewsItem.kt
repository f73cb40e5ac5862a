/*
 * One news entry that Gson fills; every field carries @Expose, so Gson set to expose-only still
 * maps it.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

/**
 * Only status is declared nullable, yet Gson can leave any field null when the JSON lacks it.
 */
data class StockRecentNewsItem (
    @Expose
    val id: Int,
    @Expose
    val type: Int,
    @Expose
    val category: String,
    @Expose
    val description: String,
    @Expose
    val color: Int,
    @Expose
    val stare_type: String,
    @Expose
    val created_at: Long,
    @Expose
    val text: String,
    @Expose
    val status: SimpleStatus?
)
