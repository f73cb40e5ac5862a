/*
 * Describes a hot topic by its numeric id, content, title and url.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

/**
 * read is typed as a String, not a number, and every field is a mutable var.
 */
data class StockHotTopic(@Expose var id: Long,
                         @Expose var content: String,
                         @Expose var read: String,
                         @Expose var title: String,
                         @Expose var url: String)
