/*
 * Builds Intents that open PostStatusActivity to repost a status or a comment. buildPostIntent
 * fills the shared extras: the target status, its author, the first paid mention, and a preview
 * text and image of the original post. buildRetweetIntent and startCommentRetweet add prefilled
 * text under "extra_auto_text". retweetCommentWithCheck first checks the status's forbidden flag
 * and phone verification before calling startCommentRetweet.
 */
package com.sollenex.android.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.PostStatusActivity
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status

/**
 * 转发讨论的工具类.
 */
class StatusRetweetHelper {

    companion object {
        /**
         * Note that startCommentRetweet takes rootComment before comment, so the call below swaps
         * the order.
         */
        fun retweetCommentWithCheck(status: Status, comment: Comment, rootComment: Comment?, mActivity: Activity) {
            // A forbidden status only shows a dialog and returns before any phone check.
            if (status.isForbiddenRetweet) {
                AlertDialogBuilder.DialogBuilder.with(mActivity).setMessage("根据相关法律法规，本帖无法评论").setPositiveText("我知道了").show()
                return
            }

            // The repost starts only from inside the lambda handed to verifyPhoneThen.
            PhoneBindingHelper().verifyPhoneThen(mActivity) {
                startCommentRetweet(status, rootComment, comment, mActivity)
            }
        }

        fun startRetweet(status: Status, context: Context) {
            context.startActivity(buildRetweetIntent(status, context))
        }

        fun buildRetweetIntent(status: Status,
                               context: Context?): Intent {
            val intent = buildPostIntent(status, context)

            // Only a status that is itself a repost gets prefilled text, so the chain continues.
            // For screenName "amy" and description "ok", this gives //<a href="/n/amy"
            // target="_blank">@amy</a>:ok.
            if (status.retweetedStatus != null) {
                val screenName = status.user.screenName
                val defaultText = "//<a href=\"/n/$screenName\" target=\"_blank\">@$screenName</a>:"
                intent.putExtra("extra_auto_text", defaultText + status.description)
            }

            return intent
        }

        fun buildPostIntent(status: Status, context: Context?): Intent {
            val intent = Intent(context, PostStatusActivity::class.java)
            intent.putExtra("extra_retweet_status", status)
            intent.putExtra("extra_write_type", 2)
            intent.putExtra("extra_status_id", status.statusId)
            intent.putExtra("extra_paid_to_user", status.user)

            // Only the first paid mention is forwarded.
            if (status.paidMention != null && status.paidMention.size > 0) {
                val paidMention = status.paidMention[0]
                intent.putExtra("extra_paid_mention", paidMention)
            }


            // For a repost, the preview describes the original post rather than the intermediate
            // one.
            val realTarget = status.retweetedStatus ?: status
            // topicTitle wins over title. A title is shown wrapped in 《》; without one, topicDesc,
            // then description, is used.
            val title = if (TextUtils.isEmpty(realTarget.topicTitle)) realTarget.title else realTarget.topicTitle
            val content = if (!TextUtils.isEmpty(title)) {
                // 有标题时以《标题》作为被转发内容的显示文字
                String.format("《%1s》", title)
            } else {
                if (TextUtils.isEmpty(realTarget.topicDesc)) realTarget.description else realTarget.topicDesc
            }
            // Produces "author：content", with a fixed placeholder when the content is empty.
            val show = String.format("%1s：%2s", realTarget.user.screenName, if (TextUtils.isEmpty(content)) "分享图片" else content)
            intent.putExtra("extra_origin_text", show)

            // pic is a comma-separated list and only the first URL is used. A sized variant is
            // chosen when StatusUtil knows its dimensions; otherwise a custom variant is used.
            // With no pics, the author's avatar is used.
            if (realTarget.pic != null && !TextUtils.isEmpty(realTarget.pic)) {
                val urls = realTarget.pic.split(",").toTypedArray()
                if (StatusUtil.hasPicSize(realTarget, 0)) {
                    val isWide = StatusUtil.isHorizontalPic(realTarget, 0)
                    intent.putExtra("extra_origin_image_url", buildSizedImageUrl(urls[0], isWide))
                } else {
                    intent.putExtra("extra_origin_image_url", buildCustomImageUrl(urls[0]))
                }
            } else {
                intent.putExtra("extra_origin_image_url", realTarget.user.profileImageWidth_100)
            }
            return intent
        }

        /**
         * 自动填充的文字格式: //<a href="/n/用户名" target="_blank">@用户名</a>:评论内容
         */
        fun startCommentRetweet(status: Status, rootComment: Comment?, comment: Comment?, context: Context) {
            val intent = buildPostIntent(status, context)

            // The replied comment is appended first, then the root comment, each as a mention
            // segment. If both are null, the extra is an empty string.
            var defaultText = ""
            if (comment != null) {
                val screenName = comment.user.screenName
                defaultText += "//<a href=\"/n/$screenName\" target=\"_blank\">@$screenName</a>:" + comment.text
            }

            if (rootComment != null) {
                val screenName = rootComment.user.screenName
                defaultText += "//<a href=\"/n/$screenName\" target=\"_blank\">@$screenName</a>:" + rootComment.text
            }

            intent.putExtra("extra_auto_text", defaultText)
            context.startActivity(intent)
        }


        /**
         * Returns the input unchanged when it is empty or has no base URL. Otherwise it appends a
         * landscape or portrait size suffix, e.g. base "x" with wide gives "x!w450x300.jpg".
         */
        private fun buildSizedImageUrl(url: String?, wide: Boolean): String? {
            if (TextUtils.isEmpty(url)) {
                return url
            }

            val baseUrl = StatusUtil.getBaseImageUrl(url)
            if (TextUtils.isEmpty(baseUrl)) {
                return url
            }
            return if (wide) {
                baseUrl + "!w450x300.jpg"
            } else {
                baseUrl + "!h300x450.jpg"
            }
        }

        /**
         * Same fallbacks as buildSizedImageUrl, but it appends the fixed custom300 suffix.
         */
        private fun buildCustomImageUrl(url: String?): String? {
            if (TextUtils.isEmpty(url)) {
                return url
            }
            val result = StatusUtil.getBaseImageUrl(url)
            return if (!TextUtils.isEmpty(result)) {
                result + "!custom300.jpg"
            } else url
        }

    }

}
