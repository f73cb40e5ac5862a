/*
 * Loads a user's statuses page by page and keeps them in a per-instance cache keyed by
 * timelineType, which stays -1 because nothing in the class reassigns it. setUser must be called
 * before either load method, because both dereference user with !!. loadTimeline fetches the first
 * page as an Observable tied to the activity and replaces the cache with it. loadMoreTimeline
 * requests statuses older than the last cached id and appends them. Both load methods compute
 * hasMore as page < maxPage. followUser and blockUser forward to FollowSubscribeHelper and map its
 * callbacks onto the view's state setters.
 */
package com.sollenex.android.community.home.follow

import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.DefaultSubscriber
import com.sollenex.android.base.http.ObservableCallback
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.model.UserTimeline
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.temp.AppBaseActivity
import rx.Observable

class UserTimelinePresenter : FollowStatusContract.FollowStatusPresenter() {
    private var user: User? = null
    private var sourceTag: String? = null
    private var timelineType = -1
    private var traceSource = ""

    fun setUser(user: User) {
        this.user = user
        // Calling toString() on a null traceSource, or when user is null, yields the text "null".
        this.traceSource = this.user?.traceSource.toString()
    }

    fun setSourceTag(tag: String?) {
        sourceTag = tag
    }

    fun loadTimeline(activity: AppBaseActivity) {
        requestTimeline(activity)
            .subscribe(object : DefaultSubscriber<UserTimeline>() {
                override fun onNext(userTimeline: UserTimeline) {
                    handleTimeline(userTimeline)
                }

                override fun onError(e: Throwable?) {
                    view?.showError(e)
                }

                private fun handleTimeline(response: UserTimeline) {
                    // Clears the cache before adding, so a reload discards all pages that were
                    // loaded earlier.
                    val cache: MutableList<Status> = getCachedStatuses()
                    cache.clear()
                    cache.addAll(response.statuses)
                    // Example: page 1 of maxPage 3 gives true, while page 3 of 3 gives false.
                    val hasMore: Boolean = (response.page < response.maxPage)
                    view?.showStatuses(response.statuses, hasMore)
                }
            })
    }

    fun loadMoreTimeline(activity: AppBaseActivity) {
        val listener: HostBoundListener<UserTimeline> = object : HostBoundListener<UserTimeline>(activity) {
            override fun onResponse(response: UserTimeline) {
                handleMoreTimeline(response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                view?.showClientError(error)
            }

            private fun handleMoreTimeline(response: UserTimeline) {
                val cache: MutableList<Status> = getCachedStatuses()
                cache.addAll(response.statuses)
                val hasMore = response.page < response.maxPage
                view?.appendStatuses(response.statuses, hasMore)
            }
        };
        val cachedStatuses = getCachedStatuses()
        // The last cached status is treated as the oldest, and its id bounds the next request.
        // With an empty cache, the id is 0 and the count is INITIAL_LOAD_COUNT (3) rather than
        // LOAD_MORE_COUNT (20).
        val maxStatusId = if (cachedStatuses.size != 0) {
            cachedStatuses[cachedStatuses.size - 1].statusId
        } else {
            0L
        }
        val count = if (cachedStatuses.size == 0) {
            INITIAL_LOAD_COUNT
        } else {
            LOAD_MORE_COUNT
        }

        ApiManager.getHttpClient()
            .requestUserTimelineByMaxId(sourceTag, user!!.userId, timelineType, 0, maxStatusId, count, listener)
    }

    /**
     * Creates an empty list for the current timelineType on first access, so the result is never
     * null. Callers mutate this cached list directly.
     */
    fun getCachedStatuses(): ArrayList<Status> {
        if (!statusCache.containsKey(timelineType)) {
            statusCache.put(timelineType, ArrayList())
        }
        return statusCache[timelineType]!!
    }

    fun followUser(target: User, follow : Boolean) {
        if (follow) {
            FollowSubscribeHelper.logUnsubscribeTap()
        } else {
            FollowSubscribeHelper.logUnsubscribeSuccess()
        }

        FollowSubscribeHelper.followUser(target, follow, object : ResponseListener<Boolean> {
            override fun onResponse(isFollowing: Boolean) {
                // On success the view gets both the requested follow flag and the reported state;
                // on error it gets only the requested flag, through setLoading.
                view?.setLoadingState(follow, isFollowing)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                LogManager.error(exception)
                view?.setLoading(follow)
            }
        })
    }

    fun blockUser(target: User) {
        // Uses the two-argument followUser overload and passes its boolean result to
        // setRefreshing; failures are only logged.
        FollowSubscribeHelper.followUser(target, object : ResponseListener<Boolean> {
            override fun onResponse(isBlocked: Boolean) {
                view?.setRefreshing(isBlocked)
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                LogManager.error(exception)
            }
        })
    }
    
    private fun requestTimeline(activity: AppBaseActivity): Observable<UserTimeline> {
        val callback = ObservableCallback<UserTimeline>(activity)
        ApiManager.getHttpClient().requestUserTimelineByPage(
            sourceTag,
            user!!.userId,
            timelineType, 5, 1,
            traceSource, callback
        )

        // The request writes into the callback, and observeActivity turns that callback into an
        // Observable bound to the activity.
        return callback.observeActivity(activity)
    }


    companion object {
        private const val INITIAL_LOAD_COUNT = 3
        private const val LOAD_MORE_COUNT = 20
    }
    /**
     * Although it is declared after the companion, this field is still initialized at
     * construction, before any method can run.
     */
    private val statusCache = HashMap<Int, ArrayList<Status>>()
}
