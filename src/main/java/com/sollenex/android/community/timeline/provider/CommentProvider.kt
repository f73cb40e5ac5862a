/*
 * Renders timeline items that carry a comment, under view type 9. `bindComment` first caches the
 * row's subviews in provider fields, then takes `status.firstComment` as the comment for this
 * bind. It fills header, body and footer, and shows at most one of a reply block or a
 * quoted-status block. Because the views and `replyComment` live on the provider rather than the
 * holder, each bind overwrites the previous row's references. `buildContent` must therefore run
 * after `bindViews` and the `replyComment` assignment within the same bind. A keyword set through
 * `KeywordListener` makes the body drop its links and highlight that keyword.
 */
package com.sollenex.android.community.timeline.provider

import android.text.Spanned
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.R
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.community.home.listener.KeywordListener
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.view.comment.CommentCardFoot
import com.sollenex.android.community.timeline.view.comment.CommentCardHeader
import com.sollenex.android.community.timeline.view.comment.CommentCardReply
import com.sollenex.android.community.timeline.view.status.StatusCardRelay

class CommentProvider(private val activity: AppCompatActivity, private var fontSizeLevel: Int) : BaseItemProvider<Status, BaseViewHolder>(), KeywordListener {

    /**
     * These fields point at the views of whichever row was bound last, not at any particular
     * holder.
     */
    private lateinit var header: CommentCardHeader
    private lateinit var contentView: SnowBallTextView
    private lateinit var replyView: CommentCardReply
    private lateinit var statusReplyView: StatusCardRelay
    private lateinit var footView: CommentCardFoot
    private var dividerView: View? = null
    private var dividerGapView: View? = null

    /**
     * Reading this before the first `bindComment` throws `UninitializedPropertyAccessException`,
     * since it is `lateinit`.
     */
    private lateinit var replyComment: Comment
    /**
     * An empty keyword means the body keeps its links and gets no highlighting.
     */
    private var keyword: String = ""

    override fun viewType(): Int {
        return 9
    }

    override fun layout(): Int {
        return R.layout.timeline_comment
    }

    override fun convert(helper: BaseViewHolder, data: Status, position: Int) {
        bindComment(helper, data, position)
    }

    fun bindComment(helper: BaseViewHolder, status: Status, position: Int) {
        bindViews(helper)
        // This must be assigned before `buildContent`, which reads the description, id and picture
        // from this field.
        replyComment = status.firstComment

        header.bind(replyComment)
        contentView.text = buildContent(status.from)
        footView.bind(replyComment, activity)
        // A reply to a comment takes precedence over a quoted status. If neither exists, both
        // views are hidden.
        if (replyComment.replyComment != null) {
            replyView.visibility = View.VISIBLE
            statusReplyView.visibility = View.GONE
            replyView.bind(activity, replyComment, fontSizeLevel, status.from)
        } else if (replyComment.status != null) {
            replyView.visibility = View.GONE
            statusReplyView.visibility = View.VISIBLE
            statusReplyView.bindStatus(activity, replyComment.status, fontSizeLevel)
        } else {
            replyView.visibility = View.GONE
            statusReplyView.visibility = View.GONE
        }
        // Exactly one of the gap spacer or the line divider ends up visible, chosen by the
        // previous item's flag.
        if (status!!.isPreHasRecommend) {
            dividerGapView?.visibility = View.VISIBLE
            // 无横线
            dividerView?.visibility = View.GONE
        } else {
            dividerGapView?.visibility = View.GONE
            dividerView?.visibility = View.VISIBLE
        }
    }

    private fun bindViews(helper: BaseViewHolder) {
        header = helper.getView(R.id.comment_header)
        contentView = helper.getView(R.id.comment_content)
        replyView = helper.getView(R.id.comment_reply)
        statusReplyView = helper.getView(R.id.status_reply)
        footView = helper.getView(R.id.comment_foot)
        dividerView = helper.getView(R.id.divider)
        dividerGapView = helper.getView(R.id.divider_gap)
    }

    private fun buildContent(from: String): Spanned {
        val description = replyComment.description
        var html = StatusUtil.formatCommentText(description, replyComment.id, from)
        if (keyword.isNotEmpty()) {
            // When a keyword is set, opening anchor tags such as `<a href=x>` and their closing
            // tags are removed first. Every literal occurrence of the keyword is then wrapped in a
            // colour font tag, with regex characters in the keyword escaped on both sides.
            html = html.replace("<a\\/?[^\\>]+>".toRegex(), "")
            html = html.replace("</a>".toRegex(), "")
            // 关键词按字面匹配并高亮
            html = html.replace(Regex.escape(keyword).toRegex(), "<font color=#FF7700>" + Regex.escapeReplacement(keyword) + "</font>")
        }
        // This value is derived from the construction-time font level on each call and handed to
        // `fromHtml` with the built HTML.
        val textSizeLevel = TextSizeUtil.getIconWidth(fontSizeLevel)
        if (!TextUtils.isEmpty(replyComment.commentPicture)) {
            // The picture link is appended after any anchor stripping, so it survives keyword
            // mode. Its href and title are both the picture value, unquoted. For example, "p.jpg"
            // yields `<a href=p.jpg title=p.jpg ...>` with a fixed "view picture" label.
            html = html + String.format("<a href=%1s title=%2s target=\"_blank\" class=\"co-img-link\">查看图片</a>", replyComment.commentPicture, replyComment.commentPicture)
        }
        return SNBHtmlUtil.fromHtml(html, activity, true, textSizeLevel)
    }

    /**
     * The keyword is only stored here. Rows already on screen change only when they are next
     * bound.
     */
    override fun setKeyword(keyword: String) {
        this.keyword = keyword
    }
}
