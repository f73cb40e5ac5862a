/*
 * Pairs one RecommendPerson with a list of Status objects, both filled by Gson from the
 * recommend_user and recommend_user_status keys. The setters are private, so code outside the
 * class cannot replace either value.
 */
package com.sollenex.android.community.timeline.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.sollenex.android.community.model.Status

class TimelineRecommend {
    @Expose
    @SerializedName("recommend_user")
    lateinit var recommendPerson: RecommendPerson
        private set
    @Expose
    @SerializedName("recommend_user_status")
    lateinit var recommendUserStatus: List<Status>
        private set
    
    /**
     * Delegates to RecommendPerson.equals and to List equality, which compares the Status items
     * pairwise in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelineRecommend) return false
        
        if (recommendPerson != other.recommendPerson) return false
        if (recommendUserStatus != other.recommendUserStatus) return false
        
        return true
    }
    
    /**
     * Reads both lateinit properties, as do equals and toString, so calling any of them before
     * Gson has set both throws UninitializedPropertyAccessException.
     */
    override fun hashCode(): Int {
        var result = recommendPerson.hashCode()
        result = 31 * result + recommendUserStatus.hashCode()
        return result
    }
    
    override fun toString(): String {
        return "TimelineRecommendPerson(recommendPerson=$recommendPerson" +
                ", recommendUserStatus=$recommendUserStatus)"
    }
}
