/*
 * Holds one description string for Gson-mapped relation data.
 */
package com.sollenex.android.community.model

import com.google.gson.annotations.Expose

data class UserCommentRelationDto(
    @Expose var desc: String
)
