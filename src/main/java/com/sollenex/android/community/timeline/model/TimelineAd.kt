/*
 * Holds one timeline advertisement, built through its constructor or by Gson. No property is
 * renamed, so the JSON keys are the property names. equals and hashCode compare and fold every
 * property except md5, so two ads that differ only in md5 count as the same.
 */
package com.sollenex.android.community.timeline.model

import com.google.gson.annotations.Expose

class TimelineAd(
    @Expose val id: Long,
    @Expose val adType: Int,
    @Expose val pageType: Int,
    @Expose val userName: String?,
    @Expose val userAvatar: String?,
    @Expose val title: String?,
    @Expose private val description: String?,
    @Expose val images: String?,
    @Expose val style: String?,
    @Expose val targetUrl: String?,
    @Expose val position: Int,
    @Expose val tag: String?,
    @Expose val video: String?,
    @Expose val duration: Int?,
    @Expose val showMark: Boolean,
    @Expose private val md5: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing runtime classes also rejects null, since other?.javaClass is null in that
        // case.
        if (javaClass != other?.javaClass) {
            return false
        }

        // The cast cannot fail, because the class check above has already passed.
        val otherAd = other as TimelineAd

        if (id != otherAd.id) {
            return false
        }
        if (adType != otherAd.adType) {
            return false
        }
        if (pageType != otherAd.pageType) {
            return false
        }
        if (userName != otherAd.userName) {
            return false
        }
        if (userAvatar != otherAd.userAvatar) {
            return false
        }
        if (title != otherAd.title) {
            return false
        }
        if (description != otherAd.description) {
            return false
        }
        if (images != otherAd.images) {
            return false
        }
        if (style != otherAd.style) {
            return false
        }
        if (targetUrl != otherAd.targetUrl) {
            return false
        }
        if (position != otherAd.position) {
            return false
        }
        if (tag != otherAd.tag) {
            return false
        }
        if (video != otherAd.video) {
            return false
        }
        // duration is a nullable Int, so a null duration equals only another null.
        if (duration != otherAd.duration) {
            return false
        }
        // Reaching true means all fifteen compared properties match.
        return if (showMark != otherAd.showMark) false else true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + adType
        result = 31 * result + pageType
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (userAvatar?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + (style?.hashCode() ?: 0)
        result = 31 * result + (targetUrl?.hashCode() ?: 0)
        result = 31 * result + position
        result = 31 * result + (tag?.hashCode() ?: 0)
        result = 31 * result + (video?.hashCode() ?: 0)
        // A null duration hashes the same as 0. This only adds a collision, because equals still
        // tells the two apart.
        result = 31 * result + (duration ?: 0)
        result = 31 * result + showMark.hashCode()
        return result
    }

    companion object
}
