/*
 * Decides which screen to open when a comment is tapped, by reading the comment's reply ids, reply
 * comment and status. Both entry points build an explicit Intent, fill it with string-keyed extras
 * and start it from the given context at once. There is no shared state. When no branch matches,
 * the call silently opens nothing.
 */
package com.sollenex.android.base.util

import android.content.Context
import android.content.Intent
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.status.commentdetail.CommentDetailDialogActivity

/**
 * 点击评论，进入评论详情的跳转逻辑，判断 Comment 参数的具体细节，由这里统一处理。
 */
class CommentNavigator {

    companion object {
        /**
         * Checks three cases in order: both reply ids set, then a non-null replyComment, then a
         * non-null status.
         */
        fun openComment(context: Context, comment: Comment, source: String) {
            // 目前根据这个id来判断
            if (comment.replyCommentId != 0L && comment.replyStatusId != 0L) {
                val intent = Intent(context, CommentDetailDialogActivity::class.java)
                intent.putExtra("extra_status_id", comment.replyStatusId)
                intent.putExtra("extra_child_comment", comment)
                context.startActivity(intent)

            } else {
                // Reached when either reply id is 0. A present replyComment still opens the
                // dialog, passing replyStatusId as it stands, which may be 0 here.
                if (comment.replyComment != null) {
                    val intent = Intent(context, CommentDetailDialogActivity::class.java)
                    intent.putExtra("extra_status_id", comment.replyStatusId)
                    intent.putExtra("extra_child_comment", comment)
                    context.startActivity(intent)
                } else {
                    // Last fallback: with a null status no screen opens.
                    if (comment.status != null) {
                        val intent = Intent(context, StatusDetailActivity::class.java)
                        val status = comment.status
                        // Uses the id of the comment's own status, not replyStatusId. Together
                        // with comment.id, this lets the detail screen find the comment; source is
                        // passed through unchanged.
                        intent.putExtra("extra_long_id", status.statusId)
                        intent.putExtra("extra_comment_id", comment.id)
                        intent.putExtra("extra_source", source)
                        context.startActivity(intent)
                    }
                }
            }
        }

        /**
         * Opens the dialog when replyCommentId is set, otherwise the status detail when only
         * replyStatusId is set; with both 0 it does nothing.
         */
        fun openReplyTarget(context: Context, comment: Comment, source: String) {
            // 目前根据 replyCommentId 不为 0 来判断
            if (comment.replyCommentId != 0L) {
                val intent = Intent(context, CommentDetailDialogActivity::class.java)
                intent.putExtra("extra_status", comment.status)
                intent.putExtra("extra_status_id", comment.replyStatusId)
                intent.putExtra("extra_child_comment", comment)
                context.startActivity(intent)
            } else {
                if (comment.replyStatusId != 0L) {
                    val intent = Intent(context, StatusDetailActivity::class.java)
                    intent.putExtra("extra_long_id", comment.replyStatusId)
                    intent.putExtra("extra_comment_id", comment.id)
                    intent.putExtra("extra_source", source)
                    context.startActivity(intent)
                }
            }
        }


    }

}
