/*
 * Pairs a user list view with its presenter. The presenter loads users for a user id, switches
 * whether followed users are shown, and unfollows by numeric id, while the view receives users
 * with a has-more flag, refresh state and a count.
 */
package com.sollenex.android.community.my.contract

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.User

class UserListContract {
    interface UserListView : Viewer {
        fun showUsers(users: ArrayList<User>?, hasMore: Boolean)
        fun showRefreshing(refreshing: Boolean)
        fun showCount(count: Int)
    }

    abstract class UserListPresenter : BasePresenter<UserListView>() {
        abstract fun loadUsers(userId: String)
        abstract fun setShowFollowing(showFollowing: Boolean)
        abstract fun unfollowUser(userId: Long)
    }
}
