/*
 * Shows a compact card for the comment that a timeline comment replies to. bind stores the
 * activity, font level and reply comment, wires the card's click to the status detail page, fills
 * the discussion count and then calls renderContent. renderContent builds an "@name: " prefix plus
 * the description and an optional picture link, parses it as HTML, and turns the name prefix into
 * a colored link handled by openProfileOrStock.
 */
package com.sollenex.android.community.timeline.view.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.IntentFactory
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.timeline.view.status.StatusCardBonus
import com.sollenex.android.community.timeline.view.status.StatusCardImages
import com.sollenex.gear.util.TextFormatter
import kotlin.properties.Delegates

class CommentCardReply : FrameLayout {

    /**
     * renderContent reads this, and Delegates.notNull throws IllegalStateException if it is read
     * before bind sets it, so bind must run first.
     */
    private var mFontSizeLevel by Delegates.notNull<Int>()
    private lateinit var activity: Activity

    lateinit var reStatusContainer: View
    lateinit var reStatusText: SnowBallTextView
    lateinit var reStatusBonus: StatusCardBonus

    lateinit var reStatusCommentsCounts: TextView
    lateinit var reStatusCardImages: StatusCardImages

    /**
     * Set in bind from comment.replyComment; the click listener, renderContent and
     * openProfileOrStock all read it, so none of them may run before bind.
     */
    private lateinit var replyComment: Comment

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        // Inflates the reply layout into this view itself; each lookup below uses !!, so a layout
        // missing any of these ids fails here with a NullPointerException.
        View.inflate(getContext(), R.layout.cmy_list_item_feed_relay, this)
        reStatusContainer = findViewById<View>(R.id.re_status_container)!!
        reStatusText = findViewById<SnowBallTextView>(R.id.reStatusText)!!
        reStatusBonus = findViewById<StatusCardBonus>(R.id.re_status_bonus)!!

        reStatusCommentsCounts = findViewById<TextView>(R.id.reStatus_comment_count)!!
        reStatusCardImages = findViewById<StatusCardImages>(R.id.reStatus_image_layout)!!
    }

    fun bind(activity: Activity, comment: Comment, fontSizeLevel: Int, source: String) {
        this.activity = activity
        this.mFontSizeLevel = fontSizeLevel
        replyComment = comment.replyComment
        // On a reply card the bonus and image sections are always hidden and the container is
        // always shown.
        reStatusBonus.visibility = View.GONE
        reStatusCardImages.visibility = View.GONE
        reStatusContainer.visibility = View.VISIBLE
        // The listener reads the replyComment property at click time, so after a later bind it
        // opens the newest reply's status, and the reply's own id is passed to pick out the
        // comment.
        reStatusContainer.setOnClickListener {
            val intent = Intent(context, StatusDetailActivity::class.java)
            intent.putExtra("extra_long_id", replyComment.replyStatusId)
            intent.putExtra("extra_comment_id", replyComment.id)
            context.startActivity(intent)
        }
        reStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(fontSizeLevel))
        // The count is formatted by TextFormatter.formatNumber and becomes the only argument of
        // the fixed label.
        val commentsCountsText = String.format("相关讨论(%1\$s)", TextFormatter.formatNumber(replyComment.replyCount.toDouble()))
        reStatusCommentsCounts.text = commentsCountsText
        renderContent()
    }

    private fun renderContent() {
        var content: CharSequence = ""
        var userName: CharSequence = ""
        if (replyComment.user != null) {
            userName = String.format("@%s: ", replyComment.user.screenName)
        }
        // content starts empty, so it ends up equal to the description; with no user the text is
        // the description alone.
        content = TextUtils.concat(content, replyComment.description)
        var mText: CharSequence = TextUtils.concat(userName, content)
        val commentPicture = replyComment.commentPicture
        if (!TextUtils.isEmpty(commentPicture)) {
            // The picture URL is used as both href and title, so fromHtml below turns this anchor
            // into a link.
            val commentImageText = String.format("<a href=%1s title=%2s target=\"_blank\" class=\"co-img-link\">查看图片</a>", commentPicture, commentPicture)
            mText = TextUtils.concat(mText, commentImageText)
        }
        var ssb = SpannableStringBuilder(mText)
        val textSize = TextSizeUtil.getHtmlTextSize(mFontSizeLevel)
        // fromHtml's result is cast to SpannableStringBuilder because the span setting below needs
        // that mutable type.
        ssb = StatusUtil.removeNewsLink(
                SNBHtmlUtil.fromHtml(ssb, activity, true, textSize) as SpannableStringBuilder
            )
        // for 个人昵称添加状态
        if (replyComment.user != null) {
            // The name spans cover the first userName.length characters of the parsed text; for
            // example, screenName "Ann" gives "@Ann: ", so positions 0 up to 6 get the color and
            // the click.
            val end = userName.length
            ssb.setSpan(ForegroundColorSpan(Color.parseColor("#3C64A6")), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openProfileOrStock()
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Removes the default link underline; the name's color comes from the
                    // ForegroundColorSpan instead.
                    ds.isUnderlineText = false
                }
            }, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        reStatusText.text = StatusUtil.removeNewsLink(ssb)
    }

    private fun openProfileOrStock() {
        var intent = Intent()
        // A nonzero userId opens that user's profile and passes the user object as a Parcelable
        // extra.
        if (replyComment.user.userId != 0L) {
            intent.setClass(context, UserProfileActivity::class.java)
            intent.putExtra("extra_user", replyComment.user as Parcelable)
        } else {
            // A userId of 0 means the page for the symbol inside the parentheses opens instead, so
            // "Name(ABC)" gives "ABC". A null screenName means nothing opens, and so does a name
            // with no ")" after the "(".
            val screenName = replyComment.user.screenName ?: return
            // the stock symbol is the part of the screen name between the parentheses
            val symbolStart = screenName.indexOf("(") + 1
            // With no "(" in the name, indexOf gives -1 and symbolStart becomes 0, so "ABC)"
            // yields "ABC" taken from the start of the name.
            val symbolEnd = screenName.indexOf(")", symbolStart)
            if (symbolEnd < 0) return
            val stockSymbol = screenName.substring(symbolStart, symbolEnd)
            intent = IntentFactory.createSymbolIntent(context, stockSymbol)
        }
        // Both branches reach this line; the early returns above skip it, so in those cases
        // nothing opens.
        context.startActivity(intent)
    }
}
