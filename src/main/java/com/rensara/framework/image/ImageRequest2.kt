package com.rensara.framework.image

import android.net.Uri

/**
 * What to load and at which size: one of a url, a drawable resource, a content uri or a file.
 * Every setter returns this, so a request is built in one chain.
 */
class ImageRequest2() {

    var srcUrl: String? = null
    var srcResId: Int = 0
    var srcUri: Uri? = null
    var srcFile: String? = null
    /** Target size for decoding; 0 means the size of the source. */
    var targetWidth: Int = 0
    var targetHeight: Int = 0
    var transformer: SizedTransformer? = null

    constructor(other: ImageRequest2) : this() {
        srcUrl = other.srcUrl
        srcResId = other.srcResId
        srcUri = other.srcUri
        srcFile = other.srcFile
        targetWidth = other.targetWidth
        targetHeight = other.targetHeight
        transformer = other.transformer
    }

    fun url(url: String?): ImageRequest2 {
        this.srcUrl = url
        return this
    }

    fun setUrl(url: String?): ImageRequest2 = url(url)

    fun load(url: String?): ImageRequest2 = url(url)

    fun setResId(resId: Int): ImageRequest2 {
        this.srcResId = resId
        return this
    }

    fun setResourceId(resId: Int): ImageRequest2 = setResId(resId)

    fun setUri(uri: Uri?): ImageRequest2 {
        this.srcUri = uri
        return this
    }

    fun setFilePath(path: String?): ImageRequest2 {
        this.srcFile = path
        return this
    }

    fun resize(width: Int, height: Int): ImageRequest2 {
        this.targetWidth = width
        this.targetHeight = height
        return this
    }

    fun size(width: Int, height: Int): ImageRequest2 = resize(width, height)

    fun build(): ImageRequest2 = this

    /** The key of the source in the caches; null when the request names no source. */
    fun sourceKey(): String? = when {
        !srcUrl.isNullOrEmpty() -> srcUrl
        srcResId != 0 -> "res:$srcResId"
        srcUri != null -> srcUri.toString()
        !srcFile.isNullOrEmpty() -> "file:$srcFile"
        else -> null
    }
}
