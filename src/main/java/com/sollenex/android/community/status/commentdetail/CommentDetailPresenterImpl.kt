/*
 * Fetches pages of comments and the parent status through the shared HTTP client, and forwards the
 * results to the attached view when one is present. Paging relies on maxId, which persists across
 * calls. Each page that arrives with a list replaces maxId with the response's nextMaxId, so
 * repeated loadComments calls keep moving forward until resetMaxId clears the cursor. Every
 * request sends the current order, which defaults to 1.
 */
package com.sollenex.android.community.status.commentdetail

import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.model.parser.PagedIdList
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.status.comment.inner.CommentBinder
import com.sollenex.android.community.status.commentdetail.CommentDetailContract.CommentDetailPresenter
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException

class CommentDetailPresenterImpl : CommentDetailPresenter() {

    override var order: Int = 1
    /**
     * Paging cursor, where 0 means no page has been loaded yet.
     */
    private var maxId: Long = 0

    override fun loadComments(statusId: Long, rid: Long, sinceId: Long) {
        // A sinceId of 0 requests primary comments, and any other value requests secondary ones.
        val type = if (sinceId == 0L) CommentBinder.TYPE_PRIMARY else CommentBinder.TYPE_SECONDARY
        // Once a cursor exists, sinceId is sent as 0, so sinceId only shapes the first page. For
        // example, with maxId 0 and sinceId 55 the request carries (55, 0). If the reply has
        // nextMaxId 900, the next call sends (0, 900). The page size is 20.
        ApiManager.getHttpClient().getComments(statusId, rid, if (maxId != 0L) 0 else sinceId, maxId, 20, order, type, object : ResponseListener<PagedIdList<Comment>> {
            override fun onResponse(response: PagedIdList<Comment>?) {
                handleComments(response)
            }

            private fun handleComments(response: PagedIdList<Comment>?) {
                // A null response or a null list is ignored, so the cursor stays put and a retry
                // asks for the same page.
                if (response?.list != null) {
                    // The view receives the old cursor, so this call must come before maxId is
                    // overwritten.
                    view?.showComments(response, maxId)
                    maxId = response.nextMaxId
                }
            }

            override fun onErrorResponse(error: SNBFClientException) {
                view?.showError(error)
            }
        })
    }

    override fun loadStatus(statusId: Long) {
        ApiManager.getHttpClient().getStatus(statusId, true, null, object : ResponseListener<Status> {
            override fun onResponse(response: Status) {
                view?.showStatus(response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // Only an API error with this specific code shows a toast, and the view is not
                // told about any failure here.
                val apiError = error as? SNBFApiError
                if ("20210" == apiError?.errorCode) {
                    ToastUtils.show("原贴已删除")
                }
            }
        })
    }

    /**
     * The next loadComments call will start again from the first page.
     */
    override fun resetMaxId() {
        this.maxId = 0
    }
}
