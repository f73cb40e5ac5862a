/*
 * Loads one of several status or comment lists, chosen by a stored type string, and passes each
 * page to the attached view. loadStatuses only picks the type. setRefreshing fetches by
 * sinceId/maxId cursor, and loadStatusesFor fetches by page number and keyword. Both route replies
 * to two shared callbacks, which read the same fields to update maxId, reshape items into Status
 * objects and decide whether the list has ended.
 */
package com.sollenex.android.community.my.presenter

import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.common.model.parser.PagedIdList
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.my.contract.StatusListContract
import com.sollenex.android.community.timeline.TimelineCategory
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException

class FavoritePresenter : StatusListContract.StatusListPresenter() {

    /**
     * These are the cursor bounds for non-search requests; maxId is overwritten from each reply's
     * nextMaxId.
     */
    private var sinceId: Long = 0
    private var maxId: Long = 0
    /**
     * It is set to an empty string or the search text before every request, so the callbacks can
     * always read it. Empty means cursor browsing, and non-empty means search.
     */
    private lateinit var keyword: String
    /**
     * Values other than the four handled strings make setRefreshing send nothing, and they search
     * as type 4.
     */
    private var type = "favorite"
    private var isRefresh = true
    private var pageNum = 1

    /**
     * Only clears the cursor and sends no request.
     */
    override fun reload() {
        maxId = 0
    }

    /**
     * Only records the list type; a later setRefreshing or loadStatusesFor does the fetch.
     */
    override fun loadStatuses(type: String) {
        this.type = type
    }

    override fun setRefreshing(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        keyword = ""
        // A refresh clears sinceId and any other call clears maxId, before the request below uses
        // both.
        if (isRefresh) {
            sinceId = 0
        } else {
            maxId = 0
        }
        // The page size is 10, and "comment" replies go to commentCallback because they carry
        // Comment items.
        when (type) {
            "recent_read" -> ApiManager.getHttpClient().getRecentReadStatuses(sinceId, maxId, 10, statusCallback)
            "liked" -> ApiManager.getHttpClient().getLikedStatuses(sinceId, maxId, 10, statusCallback)
            "comment" -> ApiManager.getHttpClient().getMyComments(sinceId, maxId, 10, commentCallback)
            "favorite" -> ApiManager.getHttpClient().getFavoriteStatuses(sinceId, maxId, 10, statusCallback)
        }
    }

    override fun loadStatusesFor(isLoadMore: Boolean, keywords: String) {
        // The load-more flag is stored in isRefresh, and the callbacks pass that field to
        // showStatuses.
        isRefresh = isLoadMore
        keyword = keywords
        if (isLoadMore) {
            pageNum += 1
        } else {
            pageNum = 1
        }

        // For example, "liked" maps to 3 and "favorite" to 1, while "recent_read" or any unlisted
        // type stays at 4.
        var searchType = 4
        when (type) {
            "favorite" -> searchType = 1
            "comment" -> searchType = 2
            "liked" -> searchType = 3
        }

        if (searchType == 2) {
            ApiManager.getHttpClient().searchComments(10, pageNum, searchType, keyword, commentCallback)
        } else {
            ApiManager.getHttpClient().searchStatuses(10, pageNum, searchType, keyword, statusCallback)
        }
    }

    private val statusCallback = object : ResponseListener<PagedIdList<Status>> {
        override fun onResponse(response: PagedIdList<Status>) {
            run { handleStatuses(response) }
        }

        private fun handleStatuses(listData: PagedIdList<Status>) {
            // This is kept for the next cursor request, and -1 is read below as the end of a
            // browsed list.
            maxId = listData.nextMaxId

            val statuses = listData.getList()
            // In liked lists, an entry with a first comment is tagged with the comment category.
            // Otherwise, an entry wrapping another status is replaced in place by that inner
            // status.
            if (type == "liked") {
                if (!statuses.isEmpty()) {
                    for (i in 0 until statuses.size) {
                        if (statuses[i].firstComment != null) {
                            statuses[i].recommendCategory = TimelineCategory.typeNineCode
                        } else if (statuses[i].status != null) {
                            statuses[i] = statuses[i].status
                        }
                    }
                }
            }
            view?.showStatuses(statuses, isRefresh)
            // Browsing ends when nextMaxId is -1 and search ends when hasNextPage is false; the
            // page is still shown before showEmpty.
            if (keyword.isEmpty()) {
                if (listData.nextMaxId == -1L) {
                    view?.showEmpty()
                }
            } else {
                if (!listData.hasNextPage()) {
                    view?.showEmpty()
                }
            }
        }

        // Only network errors reach the view, through showLoading; other client errors are just
        // logged.
        override fun onErrorResponse(error: SNBFClientException) {
            LogManager.error(error.message.toString())
            if (error is SNBFNetworkException) {
                view?.showLoading(isRefresh)
            }
        }
    }

    private val commentCallback = object : ResponseListener<PagedIdList<Comment>> {
        override fun onResponse(response: PagedIdList<Comment>) {
            run { handleComments(response) }

        }

        private fun handleComments(listData: PagedIdList<Comment>) {
            maxId = listData.nextMaxId
            val list = listData.getList()
            // Each comment is wrapped in a new Status with the same category as commented liked
            // entries, and every wrapper gets statusId 1.
            val statuses = ArrayList<Status>()
            for (i in 0 until list.size) {
                val status = Status()
                status.firstComment = list[i]
                status.recommendCategory = TimelineCategory.typeNineCode
                status.statusId = 1
                statuses.add(status)
            }
            view?.showStatuses(statuses, isRefresh)
            if (keyword.isEmpty()) {
                if (listData.nextMaxId == -1L) {
                    view?.showEmpty()
                }
            } else {
                if (!listData.hasNextPage()) {
                    view?.showEmpty()
                }
            }
        }

        override fun onErrorResponse(error: SNBFClientException) {
            LogManager.error(error.message.toString())
            if (error is SNBFNetworkException) {
                view?.showLoading(isRefresh)
            }
        }

    }

    companion object
}
