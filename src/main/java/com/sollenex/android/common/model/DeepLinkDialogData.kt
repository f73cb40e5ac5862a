/*
 * Holds the same deep link fields as DeepLinkData, with extend as JSON text and a non-null secret.
 * It is built by DeepLinkData.covertToSerializable, and its equality includes the secret.
 */
package com.sollenex.android.common.model

import com.google.gson.annotations.Expose
import java.io.Serializable

/**
 * [type]         "jump", "modal", "stat"
 * [picUrl]       图片的url
 * [extend]       扩展数据(json format)
 */
data class DeepLinkDialogData(
        @Expose
        val type: String?,
        @Expose
        val url: String?,
        @Expose
        val picUrl: String?,
        @Expose
        val extend: String?,
        @Expose
        val secret: String
) : Serializable {

    /**
     * Unlike DeepLinkData, secret takes part in equality, so the same link with two different
     * secrets gives unequal objects.
     */
    override fun equals(other: Any?) = if (this === other)
        true
    else if (other is DeepLinkDialogData)
        type == other.type && url == other.url
                && picUrl == other.picUrl && extend == other.extend && secret == other.secret
    else
        false

    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (picUrl?.hashCode() ?: 0)
        result = 31 * result + (extend?.hashCode() ?: 0)
        // secret is non-null, so it is hashed without a null check, which keeps this in step with
        // equals.
        result = 31 * result + secret.hashCode()
        return result
    }
}
