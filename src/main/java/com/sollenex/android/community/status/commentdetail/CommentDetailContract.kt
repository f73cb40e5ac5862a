/*
 * Defines the contract for a comment detail screen. The presenter loads a status and pages of
 * comments, then pushes the results to the view through its show methods. The view in turn exposes
 * the sort order that is currently selected.
 */
package com.sollenex.android.community.status.commentdetail

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.common.model.parser.PagedIdList
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status
import com.sollenex.android.foundation.http.SNBFClientException

interface CommentDetailContract {

    interface CommentDetailView : Viewer {
        val order: Int

        /**
         * lastMaxId is the paging cursor that was in effect before this page was fetched, so 0
         * marks the first page.
         */
        fun showComments(comments: PagedIdList<Comment>, lastMaxId: Long)

        fun showOrder(order: Int)

        fun showStatus(status: Status)

        fun showError(error: SNBFClientException)
    }

    abstract class CommentDetailPresenter : BasePresenter<CommentDetailView>() {

        abstract fun loadComments(statusId: Long, rid: Long, sinceId: Long)

        abstract fun loadStatus(statusId: Long)

        abstract fun resetMaxId()

        /**
         * 0 最早, 1 最新, 2 赞
         */
        abstract var order: Int
    }
}
