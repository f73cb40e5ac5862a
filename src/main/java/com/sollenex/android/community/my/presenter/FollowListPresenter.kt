/*
 * Loads pages of 20 users for one user id as a followed or following list and passes them to the
 * view. loadUsers only sets the type, and setShowFollowing sends the request. unfollowUser reloads
 * the first page when given a new target id. One callback serves both lists: it shows the users,
 * shows the anonymous count on the last page and rolls back the page on a failed load-more.
 */
package com.sollenex.android.community.my.presenter

import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.community.model.FollowerUserGroup
import com.sollenex.android.community.model.User
import com.sollenex.android.community.my.contract.UserListContract
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException

class FollowListPresenter(private val userId: Long) : UserListContract.UserListPresenter() {

    /**
     * It is sent only with the followed-list request and stays 0 until unfollowUser sets it.
     */
    private var targetId: Long = 0
    private var page = 1
    private var type = "followed"
    private var isLoadMore = true

    private val callback = object : ResponseListener<ArrayList<User>> {
        override fun onResponse(response: ArrayList<User>) {
            handleUsers(response)
        }

        private fun handleUsers(users: ArrayList<User>) {
            view?.showUsers(users, isLoadMore)
            // The reply must be a FollowerUserGroup at runtime, or this cast throws
            // ClassCastException. For example, with maxPage 3 the count shows once currentPage
            // reaches 3.
            val groups = users as FollowerUserGroup
            if (groups.maxPage <= groups.currentPage) {
                view?.showCount(groups.anonymousCount)
            }
        }

        override fun onErrorResponse(error: SNBFClientException) {
            // A failed load-more steps the page back so a retry asks for the same page.
            if (isLoadMore) {
                page -= 1
            }
            // Failures go back to the view with the current load-more flag, and non-network
            // client errors are also toasted.
            if (error is SNBFNetworkException) {
                view?.showRefreshing(isLoadMore)
            } else {
                view?.showRefreshing(isLoadMore)
                ToastUtils.showError(error)
            }
        }
    }


    override fun loadUsers(type: String) {
        this.type = type
    }

    override fun unfollowUser(targetId: Long) {
        // A repeat call with the same id does nothing.
        if (this.targetId != targetId) {
            this.targetId = targetId
            setShowFollowing(false)
        }
    }

    override fun setShowFollowing(isLoadMore: Boolean) {
        this.isLoadMore = isLoadMore
        if (isLoadMore) {
            page += 1
        } else {
            page = 1
        }

        // For any other type the page number still changes, but no request is sent.
        if (type == "followed") {
            ApiManager.getHttpClient().getFollowedUsers(userId, targetId, page, 20, callback)
        } else if (type == "following") {
            ApiManager.getHttpClient().getFollowingUsers(userId, page, 20, callback)
        }
    }

    companion object
}
