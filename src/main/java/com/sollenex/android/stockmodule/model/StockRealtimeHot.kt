/*
 * Gathers a stock's real-time popularity ranking: its rank out of total, rank change, and visitor
 * and discussion counts.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

/**
 * rankTag, rankHistory and award are nullable, so readers must check them before use; rankString
 * is separate text kept beside the Int rank.
 */
data class StockRealtimeHot(
        @Expose var total: Int,

        @Expose var rank: Int,

        @Expose var rankString: String,

        @Expose var rankChange: Int,

        @Expose var visitors: Int,

        @Expose var discussions: Int,

        @Expose var rankTag: ArrayList<RankTag>?,

        @Expose var rankHistory: ArrayList<RankHistory>?,

        @Expose var award: Award?)
