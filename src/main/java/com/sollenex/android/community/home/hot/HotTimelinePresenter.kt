/*
 * Loads the hot timeline of statuses page by page and, on refresh, four side sections, handing
 * each usable result to the view. loadData takes its paging cursor from the recommendId of the
 * last status already shown. It picks one of two endpoints from a stored boolean preference, then
 * sends a first page to showStatuses and later pages to showMoreStatuses. refresh posts a
 * DismissEvent and starts four independent requests that may finish in any order. Every view call
 * goes through `view?`, so results that arrive while no view is attached are dropped.
 */
package com.sollenex.android.community.home.hot

import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.common.model.parser.PagedIdList
import com.sollenex.android.community.home.event.DismissEvent
import com.sollenex.android.community.model.HotAudio
import com.sollenex.android.community.model.HotTopic
import com.sollenex.business.community.model.LiveNews
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusArrayList
import com.sollenex.android.community.model.User
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import org.greenrobot.eventbus.EventBus

class HotTimelinePresenter : HotCreatorContract.HotCreatorPresenter() {

    override fun loadData(loadMore: Boolean) {
        // A cursor of 0 asks for the first page; when loading more, the last shown status supplies
        // it, e.g. a last recommendId of 987 is sent as 987.
        val recommendId = if (loadMore) getLastRecommendId() else 0L

        // The preference is read on every load, so changing it switches endpoints on the next
        // request without recreating the presenter.
        val isNewStatusApi = PreferenceHelper.getBoolean("hot_timeline_status_config", false)

        val listener: ResponseListener<ArrayList<Status>> = object : ResponseListener<ArrayList<Status>> {
            override fun onResponse(response: ArrayList<Status>?) {
                // Relies on the client handing back a StatusArrayList, which carries the hasMore
                // flag passed to the view below.
                val list = response as StatusArrayList
                handleStatuses(list)
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                // loadMore is forwarded so the view can tell a failed append apart from a failed
                // first load.
                view?.showError(error, loadMore)
            }

            private fun handleStatuses(list: StatusArrayList) {
                if (loadMore) {
                    view?.showMoreStatuses(list, list.hasMore())
                } else {
                    view?.showStatuses(list, list.hasMore())
                }
            }
        }

        if (isNewStatusApi) {
            // Both endpoints take the same arguments: 0, the cursor and a page size of 20.
            ApiManager.getHttpClient().fetchHotStatusesV2(0, recommendId, 20, listener)
        } else {
            ApiManager.getHttpClient().fetchHotStatuses(0, recommendId, 20, listener)
        }
    }

    /**
     * Returns 0 when the view is detached or holds no statuses, so a load-more request then asks
     * for the first page again.
     */
    private fun getLastRecommendId(): Long {
        val statuses = view?.statuses
        return if (statuses != null && statuses.isNotEmpty()) {
            statuses.last().recommendId
        } else 0
    }

    override fun refresh() {
        // The event is posted before any request starts, so listeners react at once rather than
        // after data arrives.
        EventBus.getDefault().post(DismissEvent())
        loadLiveNews()
        loadHotUsers()
        loadHotTopics()
        loadHotAudios()
    }

    private fun loadLiveNews() {
        ApiManager.getHttpClient().fetchLiveNews(object: ResponseListener<PagedIdList<LiveNews>> {
            override fun onResponse(response: PagedIdList<LiveNews>?) {
                val result = response
                handleLiveNews(result)
            }

            // Errors are swallowed, so the section keeps whatever the view last showed.
            override fun onErrorResponse(error: SNBFClientException?) {
            }

            private fun handleLiveNews(result: PagedIdList<LiveNews>?) {
                // A null response, a null list or an empty list leaves the view untouched.
                if (result != null && result.list != null && result.list.isNotEmpty()) {
                    view?.showLiveNews(result.list)
                }
            }
        })
    }

    private fun loadHotUsers() {
        ApiManager.getHttpClient().fetchHotUsers(object: ResponseListener<ArrayList<User>> {
            override fun onResponse(response: ArrayList<User>?) {
                val result = response
                handleUsers(result)
            }

            override fun onErrorResponse(error: SNBFClientException?) {
            }

            private fun handleUsers(result: ArrayList<User>?) {
                if (result != null && result.isNotEmpty()) {
                    view?.showUsers(result)
                }
            }
        })
    }

    private fun loadHotTopics() {
        ApiManager.getHttpClient().fetchHotTopics(object: ResponseListener<ArrayList<HotTopic>> {
            override fun onResponse(response: ArrayList<HotTopic>?) {
                val topics = response
                handleTopics(topics)
            }

            override fun onErrorResponse(error: SNBFClientException?) {
            }

            private fun handleTopics(topics: ArrayList<HotTopic>?) {
                if (topics != null && topics.isNotEmpty()) {
                    view?.showHotTopics(topics)
                }
            }
        })
    }

    private fun loadHotAudios() {
        // Requests hot audios with the arguments 10 and 1.
        ApiManager.getHttpClient().fetchHotAudios(10, 1, object : ResponseListener<ArrayList<HotAudio>> {
            override fun onResponse(response: ArrayList<HotAudio>?) {
                val audios = response
                handleAudios(audios)
            }

            override fun onErrorResponse(error: SNBFClientException?) {

            }

            private fun handleAudios(audios: ArrayList<HotAudio>?) {
                // Of the four side sections, only the audio handler calls onDataLoaded, and only
                // when the audio list is null or empty; a non-empty list or an audio error never
                // reaches it here.
                if (audios != null && audios.isNotEmpty()) {
                    view?.showHotAudios(audios)
                } else {
                    view?.onDataLoaded()
                }
            }
        })
    }
}
