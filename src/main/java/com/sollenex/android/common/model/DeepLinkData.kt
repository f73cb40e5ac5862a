/*
 * Holds a deep link payload parsed by Gson: a type, a url, a picture url and a JSON object of
 * extra data. covertToSerializable turns it into a DeepLinkDialogData, writing the JSON object out
 * as a string and adding a secret. The hand-written equals, hashCode and toString use only the
 * four constructor fields.
 */
package com.sollenex.android.common.model

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * [type]         "jump", "modal", "stat"
 * [picUrl]       图片的url
 * [extend]       扩展数据(json format)
 */
data class DeepLinkData(
    @Expose
    val type: String?,
    @Expose
    val url: String?,
    @Expose
    @SerializedName("picurl")
    val picUrl: String?,
    @Expose
    val extend: JsonObject?
) : Serializable {

    /**
     * Kept out of equals, hashCode and toString, so two instances that differ only here compare
     * equal. covertToSerializable takes its own secret argument and does not read this field.
     */
    var secret: String = ""

    fun covertToSerializable(secret: String): DeepLinkDialogData {
        // The JSON object becomes its text form, so the dialog data holds a plain String. A null
        // extend stays null.
        return DeepLinkDialogData(type, url, picUrl, extend?.toString(), secret)
    }

    override fun toString(): String {
        return "{type: $type, url: $url, picUrl: $picUrl, extend: $extend}"
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other is DeepLinkData) {
            type == other.type && url == other.url && picUrl == other.picUrl && extend == other.extend
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Each field is folded in with the usual multiplier of 31, and a null field counts as 0.
        var result = type?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (picUrl?.hashCode() ?: 0)
        result = 31 * result + (extend?.hashCode() ?: 0)
        return result
    }

    companion object {

        /**
         * These match the type strings listed in the class comment.
         */
        const val TYPE_JUMP = "jump"
        const val TYPE_POPUP = "modal"
        const val TYPE_STATIC = "stat"
    }
}
