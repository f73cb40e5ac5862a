/*
 * Gson model for an article title and URL, both nullable.
 */
package com.sollenex.fund.commonlib.model.plan

import com.google.gson.annotations.SerializedName

data class GroupPlanSeasonRsp(
    @SerializedName("article_title") var articleTitle: String? = null,
    @SerializedName("article_url") var articleUrl: String? = null
)
