/*
 * Pairs a user with a relation description; either one may be null when the data lacks it.
 */
package com.sollenex.android.community.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StockFollowerWrapperBean(
    @Expose var user: User?,
    @Expose
    @SerializedName("userEmpathyRelationDto")
    var userEmpathyRelationDto: UserCommentRelationDto?
)
