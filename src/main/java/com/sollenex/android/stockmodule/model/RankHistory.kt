package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

/**
 * 历史排名：时间及名次
 */
data class RankHistory(@Expose var time: String, @Expose var rank: Int)
