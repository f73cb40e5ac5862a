/*
 * Defines how the follow timeline screen and its presenter talk to each other. The presenter
 * fetches, caches and pages statuses, then pushes them through the view's replace,
 * insert-at-index, append, ad and error calls. It reads the view's current statuses back to choose
 * paging ids.
 */
package com.sollenex.android.community.home.follow

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.foundation.http.SNBFClientException

interface FollowContract {

    interface View2 : Viewer {

        val statuses: List<Status>

        fun replaceStatuses(list: java.util.ArrayList<Status>)

        fun showStatusesAt(list: java.util.ArrayList<Status>, index: Int)

        fun appendStatuses(list: java.util.ArrayList<Status>, hasMore: Boolean)

        fun showAdStatus(ads: Status, pos: Int)

        fun showLoadError(error: SNBFClientException?, loadMore: Boolean)
    }

    abstract class FollowPresenter : BasePresenter<View2>() {

        /**
         * Must be called before the other methods in the shown implementation, which keeps the
         * group in a lateinit field.
         */
        abstract fun setUserGroup(userGroup: UserGroup)

        abstract fun loadData(loadMore: Boolean)

        abstract fun loadCache()

        abstract fun saveCache()

        abstract fun getTopOrderId(): Long
    }
}
