package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

/**
 * 获奖信息：标的及奖项名称、链接
 */
data class Award(@Expose var id: Int,
                 @Expose var symbol: String,
                 @Expose var symbolName: String,
                 @Expose var awardName: String,
                 @Expose var awardLink: String)
