/*
 * Requests a follow count from the shared HTTP client and, when the reply holds a positive count,
 * tells the attached view to show it. Failures are only logged, so the view is never told about
 * them.
 */
package com.sollenex.android.community.home

import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.common.format.JsonHelper
import com.sollenex.android.community.model.AdBannerMerge
import com.sollenex.android.community.model.HotTopicNew
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException

class FollowCountPresenter : FollowCountContract.FollowCountBasePresenter() {

    private val adBanners = ArrayList<AdBannerMerge>()
    private var hotTopics: List<HotTopicNew> = ArrayList()

    /**
     * Sends the user id, a fixed category string and the group's id; the result arrives
     * asynchronously through the listener below.
     */
    override fun loadFollowCount(userGroup: UserGroup, userId: Long) {
        val httpClient = ApiManager.getHttpClient()
        httpClient.fetchFollowCount(
            userId, "股票微博", userGroup.groupId,
            object : ResponseListener<JsonObject> {
                override fun onResponse(data: JsonObject?) {
                    // Only a count above zero reaches the view, so 0 or a negative value changes
                    // nothing, and if no view is attached the safe call skips it.
                    val count = JsonHelper.getIntOrZero(data, "count")
                    if (count > 0) {
                        view?.showFollowCount()
                    }
                }

                override fun onErrorResponse(e: SNBFClientException?) {
                    LogManager.error(e)
                }
            })
    }

}
