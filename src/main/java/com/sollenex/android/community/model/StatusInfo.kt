/*
 * Carries a status's counters, author id and update time, mapped from snake_case keys by Gson; any
 * key missing from the data leaves its field at zero or false.
 */
package com.sollenex.android.community.model

import com.google.gson.annotations.SerializedName

class StatusInfo {
    /**
     * Has no SerializedName, so Gson reads it from a key spelled exactly original.
     */
    var original: Boolean = false

    @SerializedName(value = "retweet_count")
    var retweetCount: Int = 0

    @SerializedName(value = "reply_count")
    var replyCount: Int = 0

    @SerializedName(value = "status_count")
    var statusCount: Int = 0

    @SerializedName(value = "fav_count")
    var favCount: Int = 0

    @SerializedName(value = "read_count")
    var readCount: Int = 0

    @SerializedName(value = "like_count")
    var likeCount: Int = 0

    @SerializedName(value = "user_id")
    var userId: Long = 0

    @SerializedName(value = "update_at")
    var updateAt: Long = 0
}
