/*
 * Defines the view side of a status list and an empty abstract presenter typed to that view. The
 * view receives whole or appended status pages together with a has-more flag, loading and refresh
 * states keyed by following, and either client errors or general errors.
 */
package com.sollenex.android.community.home.follow

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.Status
import com.sollenex.android.foundation.http.SNBFClientException

object FollowStatusContract {
    interface FollowStatusViewContract : Viewer {
        fun setLoadingState(isLoading : Boolean, following : Boolean)
        fun setRefreshing(following : Boolean)
        fun setLoading(following : Boolean)
        fun showStatuses(statuses: ArrayList<Status>, hasMoreStatuses : Boolean)
        fun appendStatuses(statuses: ArrayList<Status>, hasMoreStatuses : Boolean)
        fun showClientError(exception: SNBFClientException)
        fun showError(errorThrowable: Throwable?)
    }
    abstract class FollowStatusPresenter : BasePresenter<FollowStatusViewContract>() {
    }
}
