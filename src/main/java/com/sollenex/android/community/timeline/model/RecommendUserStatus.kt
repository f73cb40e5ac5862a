/*
 * Holds one status of a recommended user as Gson parses it, with its ids, texts, creation time and
 * counters. Every field is private and has no accessor, so outside this class the data shows only
 * through equals, hashCode and toString. All three cover the same eleven fields in the same order.
 */
package com.sollenex.android.community.timeline.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RecommendUserStatus {
    @Expose
    @SerializedName("id")
    private var id = 0L
    @Expose
    @SerializedName("title")
    private var title: String? = null
    @Expose
    @SerializedName("description")
    private var description: String? = null
    @Expose
    @SerializedName("user_id")
    private var userId = 0L
    /**
     * Stored as a Long with no unit conversion, so the value is whatever number the created_at key
     * carries.
     */
    @Expose
    @SerializedName("created_at")
    private var createAt = 0L
    @Expose
    @SerializedName("retweet_count")
    private var retweetCount = 0
    @Expose
    @SerializedName("reply_count")
    private var replyCount = 0
    /**
     * The JSON key like_count lands in favCount.
     */
    @Expose
    @SerializedName("like_count")
    private var favCount = 0
    @Expose
    @SerializedName("strategy_id")
    private var strategyId = 0
    @Expose
    @SerializedName("source")
    private var source: String? = null
    @Expose
    @SerializedName("text")
    private var text: String? = null
    
    /**
     * Compares field by field in declaration order and stops at the first difference. Numbers
     * compare by value, and the nullable strings treat two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecommendUserStatus) return false
        
        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (userId != other.userId) return false
        if (createAt != other.createAt) return false
        if (retweetCount != other.retweetCount) return false
        if (replyCount != other.replyCount) return false
        if (favCount != other.favCount) return false
        if (strategyId != other.strategyId) return false
        if (source != other.source) return false
        if (text != other.text) return false
        
        return true
    }
    
    /**
     * Folds with the multiplier 31: the Long fields go through their own hashCode and the Int
     * counters are added directly. As a result, any two objects that equals accepts get the same
     * value.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + userId.hashCode()
        result = 31 * result + createAt.hashCode()
        result = 31 * result + retweetCount
        result = 31 * result + replyCount
        result = 31 * result + favCount
        result = 31 * result + strategyId
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }
    
    /**
     * Uses the property names rather than the JSON keys as labels, for example favCount for
     * like_count.
     */
    override fun toString(): String {
        return "RecommendUserStatus(id=$id" +
                ", title=$title" +
                ", description=$description" +
                ", userId=$userId" +
                ", createAt=$createAt" +
                ", retweetCount=$retweetCount" +
                ", replyCount=$replyCount" +
                ", favCount=$favCount" +
                ", strategyId=$strategyId" +
                ", source=$source" +
                ", text=$text)"
    }
}
