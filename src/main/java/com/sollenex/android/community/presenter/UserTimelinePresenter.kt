/*
 * Loads a user's profile timelines for the selected tab and keeps one status list per tab type in
 * cachedStatuses. switchTab sets timelineType, which picks both the cached list and the timeline
 * that is requested. bindUser must run before any loader, because the loaders dereference user
 * with !!. loadOriginal and loadStatuses replace the current tab's cached list with a fresh first
 * batch, and loadMore appends to it. Results and errors reach the inherited view; refresh and
 * loadHotLabels pass their data through without caching.
 */
package com.sollenex.android.community.presenter

import android.annotation.SuppressLint
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.DefaultSubscriber
import com.sollenex.android.base.http.ObservableCallback
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.community.model.Original
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.model.UserHotLabelTimeLine
import com.sollenex.android.community.model.UserProfileHotLabelInfo
import com.sollenex.android.community.model.UserTimeline
import com.sollenex.android.community.profile.UserProfileContract
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.temp.AppBaseActivity
import rx.Observable

class UserTimelinePresenter : UserProfileContract.UserProfilePresenter() {
    private var user: User? = null
    private var symbol: String? = null
    /**
     * Stays -1 until switchTab runs, and it also serves as the key into cachedStatuses.
     */
    private var timelineType = -1
    /**
     * Last page number fetched for tab 9: loadOriginal resets it to 1 and loadMore increments it
     * before each paged request.
     */
    private var page = 1
    /**
     * Sent only with the first-page request in fetchTimeline; the paged request in loadMore passes
     * null instead.
     */
    private var traceSource: String = ""

    @SuppressLint("UseSparseArrays")
    private val cachedStatuses = HashMap<Int, ArrayList<Status>>()

    override fun switchTab(type: Int) {
        this.timelineType = type
    }

    override fun getCurrentTab(): Int {
        return this.timelineType
    }

    override fun bindUser(user: User) {
        this.user = user
        this.traceSource = "${user.getTraceSource()}"
    }

    override fun loadOriginal(activity: AppBaseActivity) {
        fetchTimeline(activity)
            .subscribe(object : DefaultSubscriber<UserTimeline>() {
                override fun onError(e: Throwable?) {
                    view?.onError(e)
                }

                override fun onNext(timeline: UserTimeline?) {
                    handleTimeline(timeline!!)
                }

                private fun handleTimeline(userTimeline: UserTimeline) {
                    val list = getCachedStatuses()
                    list.clear()
                    list.addAll(userTimeline.statuses)
                    // Resets paging, so the next loadMore on tab 9 asks for page 2.
                    this@UserTimelinePresenter.page = 1
                    // Example: page 1 of maxPage 3 gives hasMore true, while page 3 of 3 gives
                    // false.
                    val hasMore = userTimeline.page < userTimeline.maxPage
                    view?.onMoreStatusesLoaded(userTimeline.statuses, hasMore)
                }
            })
    }

    override fun loadMore(activity: AppBaseActivity) {
        val listener = object : HostBoundListener<UserTimeline>(activity) {
            override fun onErrorResponse(error: SNBFClientException) {
                view?.onClientError(error)
            }

            override fun onResponse(response: UserTimeline) {
                handleResponse(response)
            }

            private fun handleResponse(response: UserTimeline) {
                // The list is looked up when the response arrives, so the statuses go to the tab
                // that is current at that moment.
                getCachedStatuses().addAll(response.statuses)
                val hasMore = response.page < response.maxPage
                view?.onStatusesUpdated(response.statuses, hasMore)
            }
        }
        // Tab 9 pages by page number, the other tabs continue from the last cached status id
        if (timelineType == 9) {
            // ++page advances the counter before the call, and it stays advanced whether or not
            // the request succeeds.
            ApiManager.getHttpClient().requestUserTimelineByPage(symbol, user!!.userId, timelineType, 5, ++page, null, listener)
        } else {
            val list = getCachedStatuses()
            // Stays 0 when the tab has nothing cached; otherwise it becomes the id of the last
            // cached status.
            var offsetId = 0L
            if (list.size != 0) {
                val status = list[list.size - 1]
                offsetId = status.getStatusId()
            }
            // An empty cache asks for 3 statuses, and a non-empty one asks for 20 after offsetId.
            val count = if (list.size == 0) 3 else 20
            ApiManager.getHttpClient().requestUserTimelineByMaxId(symbol, user!!.userId, timelineType, 0, offsetId, count, listener)
        }
    }

    override fun refresh(activity: AppBaseActivity) {
        // Errors here show a toast instead of reaching the view.
        ApiManager.getHttpClient().getOriginal(user!!.userId, object : HostBoundListener<Original>(activity) {
            override fun onErrorResponse(error: SNBFClientException) {
                ToastUtils.showError(error, true)
            }

            override fun onResponse(response: Original) {
                handleOriginal(response)
            }

            private fun handleOriginal(response: Original) {
                view?.onOriginalLoaded(response)
            }
        })
    }

    override fun loadHotLabels(activity: AppBaseActivity) {
        ApiManager.getHttpClient().getHotLabels(user!!.userId, object : HostBoundListener<ArrayList<UserProfileHotLabelInfo>>(activity) {
            override fun onErrorResponse(error: SNBFClientException) {
                // A failure only tells the view that loading finished, and a null success list
                // sends nothing at all.
                view?.onLoadComplete()
            }

            override fun onResponse(response: ArrayList<UserProfileHotLabelInfo>?) {
                handleHotLabels(response)
            }

            fun handleHotLabels(response: java.util.ArrayList<UserProfileHotLabelInfo>?) {
                if (response != null) view?.onHotLabelsLoaded(response)
            }
        })
    }

    override fun loadStatuses(symbol: String, tab: Int, activity: AppBaseActivity) {
        fetchHotLabelTimeline(symbol, tab, activity)
            .subscribe(object : DefaultSubscriber<UserHotLabelTimeLine>() {
                override fun onError(e: Throwable?) {
                    // Errors on tab 1 go to onError; errors on other tabs are cast to
                    // SNBFClientException for onClientError.
                    if (tab == 1) view?.onError(e)
                    else view?.onClientError(e as SNBFClientException)

                }

                override fun onNext(timeline: UserHotLabelTimeLine?) {
                    handleHotLabelTimeline(timeline!!)
                }

                private fun handleHotLabelTimeline(userTimeline: UserHotLabelTimeLine) {
                    // Replaces the tab's cache without touching page, so a later loadMore on a tab
                    // other than 9 continues from the last of these items.
                    val list = getCachedStatuses()
                    list.clear()
                    list.addAll(userTimeline.items)
                    // Example: currentPage 2 of totalPages 2 gives hasMore false; currentPage is
                    // passed to the view along with it.
                    val hasMore = userTimeline.currentPage < userTimeline.totalPages
                    view?.onStatusesLoaded(userTimeline.items, userTimeline.currentPage, hasMore)
                }
            })
    }

    private fun fetchTimeline(activity: AppBaseActivity): Observable<UserTimeline> {
        val listener = ObservableCallback<UserTimeline>(activity)
        // Always asks for page 1 with traceSource; the paged call in loadMore differs only in its
        // page number and a null trace.
        ApiManager.getHttpClient().requestUserTimelineByPage(symbol, user!!.userId, timelineType, 5, 1, traceSource, listener)
        return listener.observeActivity(activity)
    }


    private fun fetchHotLabelTimeline(
        symbol: String,
        tab: Int,
        activity: AppBaseActivity
    ): Observable<UserHotLabelTimeLine> {
        val listener = ObservableCallback<UserHotLabelTimeLine>(activity)
        // Asks for 10 items for the given symbol and tab; timelineType is not sent on this call.
        ApiManager.getHttpClient().getHotLabelTimeline(user!!.userId, symbol, tab, 10, listener)
        return listener.observeActivity(activity)
    }

    /**
     * Returns the live list for the current timelineType rather than a copy, and callers change it
     * in place.
     */
    fun getCachedStatuses(): ArrayList<Status> {
        if (!cachedStatuses.containsKey(timelineType)) {
            cachedStatuses[timelineType] = ArrayList<Status>()
        }

        return cachedStatuses[timelineType]!!
    }

    companion object
}
