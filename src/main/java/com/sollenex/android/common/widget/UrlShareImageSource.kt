/*
 * Supplies share images for shareLink, whose Status carries only an id, by passing it and the
 * image type to StatusUtil.loadShareImage. The activity must be an AppCompatActivity, or the cast
 * throws.
 */
package com.sollenex.android.common.widget

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.community.ShareImageApi
import com.sollenex.android.community.model.Status
import com.sollenex.temp.AppBaseActivity
import rx.Observable

/**
 * 分享链接图片
 */
internal class UrlShareImageSource(private val status: Status, private val activity: AppBaseActivity) : ShareImageApi {

    override fun getShareImage(imageType: Int): Observable<JsonObject> {
        return StatusUtil.loadShareImage(status, imageType,
                activity as AppCompatActivity)
    }
}
