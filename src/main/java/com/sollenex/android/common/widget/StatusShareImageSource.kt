/*
 * Adapts a status and an activity to ShareImageApi, passing each requested image type to
 * StatusUtil.loadShareImage. The cast throws at call time unless the activity is an
 * AppCompatActivity.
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
 * 分享状态图片
 */
internal class StatusShareImageSource(private val status: Status, private val activity: AppBaseActivity) : ShareImageApi {

    override fun getShareImage(imageType: Int): Observable<JsonObject> {
        return StatusUtil.loadShareImage(status, imageType,
                activity as AppCompatActivity)
    }
}
