/*
 * Defines the contract between the hot feed screen's presenter and its view. The presenter loads
 * pages of data or refreshes them, and the view receives each content kind through its own show
 * callback.
 */
package com.sollenex.android.community.home.hot

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.HotAudio
import com.sollenex.android.community.model.HotTopic
import com.sollenex.business.community.model.LiveNews
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.foundation.http.SNBFClientException

interface HotCreatorContract {

    abstract class HotCreatorPresenter : BasePresenter<HotView>() {
        abstract fun loadData(loadMore: Boolean)
        abstract fun refresh()
    }

    interface HotView : Viewer {
        /**
         * The loadMore flag tells the view whether the failed request was a first load or a
         * following page.
         */
        fun showError(exception: SNBFClientException?, loadMore: Boolean)
        fun showLiveNews(liveNewses: ArrayList<LiveNews>)
        fun showStatuses(statuses: ArrayList<Status>, hasMore: Boolean)
        fun showMoreStatuses(statuses: ArrayList<Status>, hasMore: Boolean)
        fun showUsers(users: ArrayList<User>)
        fun showHotTopics(topics: ArrayList<HotTopic>)
        fun showHotAudios(audios: ArrayList<HotAudio>)
        /**
         * Lets the presenter read the statuses the view currently holds.
         */
        val statuses: List<Status>
        fun onDataLoaded()
    }

}
