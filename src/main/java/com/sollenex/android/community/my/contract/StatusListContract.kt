/*
 * Pairs a status list view with its presenter. The presenter loads a user's statuses, pages after
 * a given id or refreshes, and reloads, while the view receives statuses with a has-more flag,
 * loading changes and an empty state.
 */
package com.sollenex.android.community.my.contract

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.Status

interface StatusListContract {
    interface StatusListView : Viewer {
        fun showStatuses(statuses: ArrayList<Status>?, hasMore: Boolean)
        fun showLoading(loading: Boolean)
        fun showEmpty()
    }

    abstract class StatusListPresenter : BasePresenter<StatusListView>() {
        abstract fun loadStatuses(userId: String)
        abstract fun loadStatusesFor(refresh: Boolean, afterId: String)
        abstract fun setRefreshing(refreshing: Boolean)
        abstract fun reload()
    }
}
