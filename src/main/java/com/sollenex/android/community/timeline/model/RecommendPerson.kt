/*
 * Holds one recommended user as Gson parses it from a JSON object, with ids, names, follow state,
 * texts, a verification list and image fields. The only derived value is the large avatar URL. The
 * first read of profileLargeImageUrl builds it from profileImageUrl and photoDomain and stores it
 * in largeImageUrl, and later reads reuse it. That first build can also turn a null photoDomain
 * into an empty string. Because equals, hashCode and toString cover every field, they can give
 * different results before and after the first read.
 */
package com.sollenex.android.community.timeline.model

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.sollenex.android.community.model.UserVerifiedType

class RecommendPerson {
    @Expose
    @SerializedName("id")
    val userId = 0L
    @Expose
    @SerializedName("screen_name")
    val screenName: String? = null
    @Expose
    @SerializedName("following")
    var following: Boolean = false
    @Expose
    @SerializedName("profile")
    private val profile: String? = null
    @Expose
    @SerializedName("profile_image_url")
    private val profileImageUrl: String? = null
    @Expose
    @SerializedName("photo_domain")
    private var photoDomain: String? = null
    @Expose
    @SerializedName("description")
    private val description: String? = null
    @Expose
    @SerializedName("recommend_description")
    val recommendDescription: String? = null
    @Expose
    @SerializedName("verified_infos")
    val userVerifiedInfoList: List<UserVerifiedType>? = null
    @Expose
    @SerializedName("strategy_id")
    val strategyId = 0
    @Expose
    @SerializedName("profileLargeImageUrl")
    private var largeImageUrl: String? = null
    
    /**
     * The URL is built only while the stored value is empty and a source URL exists. If no entry
     * qualifies, largeImageUrl stays empty and the next read tries again.
     */
    val profileLargeImageUrl: String? get() {
        if (TextUtils.isEmpty(largeImageUrl) && !TextUtils.isEmpty(profileImageUrl)) {
            buildLargeImageUrl()
        }
        return largeImageUrl
    }
    
    private fun buildLargeImageUrl() {
        if (TextUtils.isEmpty(profileImageUrl)) return
        
        // Without this, String.format and the concatenation below would write the text "null" in
        // front of the path.
        if (TextUtils.isEmpty(photoDomain)) {
            photoDomain = ""
        }
        
        val profileImageUrlArray = profileImageUrl!!.split(",").toTypedArray()
        if (profileImageUrlArray.size == 1) {
            largeImageUrl = String.format("%s%s!180x180.png", photoDomain, profileImageUrlArray[0])
        } else if (profileImageUrlArray.isNotEmpty()) {
            // With several comma-separated entries, only entries that already contain 180x180 are
            // used, and a later match overwrites an earlier one. For example,
            // "x.jpg,y_180x180.jpg,z_180x180.jpg" yields the domain plus "z_180x180.jpg".
            for (imageUrl in profileImageUrlArray) {
                // absolute URLs already carry their host, so no photo domain is prepended
                val realPhotoDomain = if (Regex("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")
                        .matches(imageUrl)) "" else photoDomain!!
                // An entry that matches the regex as a whole gets an empty prefix; every other
                // entry gets photoDomain, which the earlier step has made non-null.
                if (imageUrl.contains("180x180")) {
                    largeImageUrl = realPhotoDomain + imageUrl
                }
            }
        }
    }
    
    /**
     * Compares every field, including the cached largeImageUrl, so two otherwise equal objects
     * differ if only one has had its large URL built.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecommendPerson) return false
        
        if (userId != other.userId) return false
        if (screenName != other.screenName) return false
        if (following != other.following) return false
        if (profile != other.profile) return false
        if (profileImageUrl != other.profileImageUrl) return false
        if (photoDomain != other.photoDomain) return false
        if (description != other.description) return false
        if (recommendDescription != other.recommendDescription) return false
        if (userVerifiedInfoList != other.userVerifiedInfoList) return false
        if (strategyId != other.strategyId) return false
        if (largeImageUrl != other.largeImageUrl) return false
        
        return true
    }
    
    /**
     * Folds the same fields that equals compares, using the multiplier 31, so equal objects hash
     * alike; null fields add 0.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + (screenName?.hashCode() ?: 0)
        result = 31 * result + (if (following) 1 else 0)
        result = 31 * result + (profile?.hashCode() ?: 0)
        result = 31 * result + (profileImageUrl?.hashCode() ?: 0)
        result = 31 * result + (photoDomain?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (recommendDescription?.hashCode() ?: 0)
        result = 31 * result + (userVerifiedInfoList?.hashCode() ?: 0)
        result = 31 * result + strategyId
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        return result
    }
    
    override fun toString(): String {
        return "RecommendPerson(userId=$userId" +
                ", screenName=$screenName" +
                ", following=$following" +
                ", profile=$profile" +
                ", profileImageUrl=$profileImageUrl" +
                ", photoDomain=$photoDomain" +
                ", description=$description" +
                ", recommendDescription=$recommendDescription" +
                ", userVerifiedInfoList=$userVerifiedInfoList" +
                ", strategyId=$strategyId" +
                ", profileLargeImageUrl=$largeImageUrl)"
    }
}
