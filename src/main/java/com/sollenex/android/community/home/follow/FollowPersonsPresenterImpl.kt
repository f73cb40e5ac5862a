/*
 * Fetches the followed-persons list for the stored user group and passes it to the attached view.
 * setUserGroup must run first, because loadPersons does nothing while the group is null. For
 * groups that are not the follow feed, loadPersons stops the page timer and removes the header.
 * For the follow feed it sends one request at a time: the loading flag blocks overlapping
 * requests, and both callbacks clear it.
 */
package com.sollenex.android.community.home.follow

import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.community.model.FollowPersonBean
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException

class FollowPersonsPresenterImpl : FollowPersonsContract.FollowPersonsPresenter() {

    private var userGroup: UserGroup? = null
    private var loading: Boolean = false

    fun setUserGroup(userGroup: UserGroup) {
        this.userGroup = userGroup
    }

    fun loadPersons() {
        if (userGroup == null) {
            return
        }
        if (!FollowSubscribeHelper.isNotLoggedIn()) return
        val source = userGroup?.source
        val name = userGroup?.name
        // Only source "all" or "user" combined with name "关注" or "关注的人" counts as the follow feed.
        // For example, source "user" with any other name takes the header-removal path.
        var isAllFeed = (source == "all" || source == "user") && (name == "关注" || name == "关注的人")
        //仅在“关注” tab 下展示关注的人
        if (!isAllFeed) {
            // Clearing the flag here means a later call made with a follow-feed group is not
            // blocked.
            loading = false
            FollowSubscribeHelper.stopPageTimer()
            view?.removeHeader()
            return
        }
        if (loading) return
        loading = true
        ApiManager.getHttpClient().requestFollowPersons(object : ResponseListener<java.util.ArrayList<FollowPersonBean>> {
            override fun onResponse(response: java.util.ArrayList<FollowPersonBean>) {
                loading = false
                view?.showPersons(response)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                loading = false
                LogManager.error(exception)
            }
        })
    }
}
