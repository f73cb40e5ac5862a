/*
 * Loads one page of a topic's status feed and passes the result to the view. Each private loader
 * creates an ObservableCallback tied to the activity, hands it to the HTTP client, and returns its
 * Observable. loadStatuses chooses between zipping an excellent-status request with the topic
 * request and making the topic request alone. On page 1 it clears mark flags before calling
 * showStatuses. The view can be null, so every view call is null-safe.
 */
package com.sollenex.android.community.topic.feed

import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.http.ObservableCallback
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.community.model.Status
import com.sollenex.temp.AppBaseActivity
import rx.Observable
import rx.functions.Action1

class TopicStatusPresenter : TopicFeedContract.TopicFeedPresenter() {

    /**
     * The client takes page before sortType, which is the reverse of this method's parameter
     * order.
     */
    private fun loadTopicStatuses(tag: String, sortType: String, page: Int, activity: AppBaseActivity): Observable<ArrayList<Status>> {
        val callback = ObservableCallback<ArrayList<Status>>(activity)
        ApiManager.getHttpClient().getTopicStatuses(tag, page, sortType, callback)
        return callback.observeActivity(activity)
    }

    private fun loadExcellentStatuses(tag: String, activity: AppBaseActivity): Observable<ArrayList<Status>> {
        val callback = ObservableCallback<ArrayList<Status>>(activity)
        // Only the first element of this result is used, by loadStatuses.
        ApiManager.getHttpClient().getExcellentStatuses(tag, 0, 0, 1, callback)
        return callback.observeActivity(activity)
    }

    override fun loadStatuses(tag: String, sort: String, page: Int, activity: AppBaseActivity) {
        when {
            // Only the time-sorted first page waits on both requests through zip; a failure of
            // either one shows an error toast and calls showLoadError.
            page == 1 && sort == "time" -> {
                // First page sorted by time: put the first excellent status in front of the list
                Observable.zip(loadExcellentStatuses(tag, activity), loadTopicStatuses(tag, sort, page, activity),
                        { excellent, list ->
                            if (!excellent.isNullOrEmpty()) {
                                // This runs inside the zip function, so the header is added before
                                // showStatuses receives the list.
                                view?.addExcellentHeader()
                                list.add(0, excellent[0])
                            }
                            list
                        }
                ).subscribe({ list ->
                        if (page == 1) {
                            // page is always 1 in this branch. The loop clears the mark on every
                            // status, including the excellent one inserted at index 0, and the
                            // list that map returns is discarded.
                            list.map {
                                if (it.mark == 1) {
                                    it.mark = 0
                                }
                            }
                        }
                        view?.showStatuses(list, page)
                }, { error ->
                        ErrorLogger.logError(error)
                        // logError shows an error toast before the view is told that loading
                        // failed.
                        view?.showLoadError()
                })

            }
            else -> {
                // This branch covers every later page and any sort other than "time" on page 1,
                // for example sort "time" with page 2.
                loadTopicStatuses(tag, sort, page, activity)
                    .subscribe(
                        { list ->
                            if ( page == 1) {
                                // Only the first status keeps its mark
                                list.forEachIndexed { index, status ->
                                    if (index >= 1 && status.mark == 1) {
                                        // For example, marks [1, 1, 0] become [1, 0, 0].
                                        status.mark = 0
                                    }
                                }
                            }
                            view?.showStatuses(list, page)
                        },
                        { error ->
                    if (page > 1) {
                        // A failure on a later page is reported as a load-more failure, and a
                        // failure on the first page shows the full load error; no toast is shown
                        // on this path.
                        view?.onLoadMoreFailed()
                    } else {
                        view?.showLoadError()
                    }
                })
            }
        }
    }

    /**
     * Both call and logError end in ToastUtils.showError, and loadStatuses calls logError
     * directly.
     */
    private object ErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            logError(e)
        }

        fun logError(e: Throwable) {
            ToastUtils.showError(e)
        }
    }
}
