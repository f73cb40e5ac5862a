/*
 * Defines the MVP pairing for follow counts: a presenter loads the count for a user group and user
 * id, then tells its bound view to show it.
 */
package com.sollenex.android.community.home

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.UserGroup

interface FollowCountContract {

    interface FollowCountView : Viewer {
        fun showFollowCount()
    }

    abstract class FollowCountBasePresenter : BasePresenter<FollowCountContract.FollowCountView>() {
        abstract fun loadFollowCount(userGroup: UserGroup, userId: Long)
    }
}
