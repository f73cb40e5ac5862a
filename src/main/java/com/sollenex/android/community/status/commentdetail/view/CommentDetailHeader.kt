/*
 * Fills the header of a comment detail screen from one comment and its parent status. The init
 * block inflates the layout and caches every child view, and bind then sets the author row, time,
 * text, disclaimer, quoted reply, image and like state, and attaches the click handlers. A like
 * tap plays or stops the animation and calls submitLike. That method flips the comment's local
 * like state and count, sends the like or unlike request, broadcasts the changed comment and
 * redraws through updateLikeState. bind must run first, because commentText and getDisclaimerText
 * read the stored comment with a non-null assertion.
 */
package com.sollenex.android.community.status.commentdetail.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Parcelable
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.airbnb.lottie.LottieAnimationView
import com.rensara.framework.base.mvp.BaseActivity
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.util.CommentRewardHelper
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.StatusRetweetHelper
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.imagebrowse.ImageBrowse
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.common.widget.UserVerifiedIconsView
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.Comment
import com.sollenex.business.community.model.PicSize
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.status.comment.inner.CommentBinder
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.util.DisplayUtils
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.gear.util.DateUtil

import java.util.Locale

import kotlin.math.floor

class CommentDetailHeader : FrameLayout {
    /** 用户头像  */
    private var userProfile: NetImageView? = null

    /** 用户名  */
    private var userName: TextView? = null

    /** 用户备注 */
    private var userRemark: TextView? = null

    /** 认证信息 */
    private var userVerify: UserVerifiedIconsView? = null

    /**
     * Quoted text of the comment being replied to; bind shows it only when the comment has a
     * replyComment and hides it otherwise.
     */
    private var replyText: SnowBallTextView? = null

    private var commentTextView: SnowBallTextView? = null

    /**
     * Shows the disclaimer from the comment's prepared show object; bind hides it when there is
     * none.
     */
    private var disclaimerText: SnowBallTextView? = null

    private var commentImage: NetImageView? = null

    /**
     * Badge shown over the comment image only when the image URL is recognised as a GIF.
     */
    private var commentImageGif: ImageView? = null

    /**
     * Long-image badge; bind only updates it when the comment has at least one PicSize.
     */
    private var commentImageLong: ImageView? = null

    /**
     * Shows the creation time, or the edit time with an edited prefix when the comment has a
     * non-zero edit time.
     */
    private var createAt: TextView? = null

    /** 点赞区域  */
    private var likeView: LinearLayout? = null

    /** 点赞动画  */
    private var likeAnimationView: LottieAnimationView? = null

    /** 点赞数  */
    private var likeCount: TextView? = null

    /** 回复转发按钮  */
    private var replyRetweet: ImageView? = null

    /** 回复评论按钮  */
    private var replyComment: ImageView? = null

    /** 点赞按钮  */
    private var likeIcon: ImageView? = null

    /** 查看原帖  */
    private var returnStatusDetail: TextView? = null

    /** 内部分割线  */
    private var headBottomLine: View? = null

    /**
     * Set at the start of bind and read by the commentText getter, getDisclaimerText and
     * imageClickListener, all of which assert it is non-null.
     */
    private var comment: Comment? = null

    /**
     * Readable by hosts, but only this class assigns it.
     */
    var toolbar: View? = null
        private set

    /**
     * Placeholder drawable passed to every image load, picked once from AppEngine's night-mode
     * flag.
     */
    private var defaultLogoRes: Int = 0

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    init {
        // Runs inside each secondary constructor after its super call, so every findViewById below
        // sees the inflated layout whichever constructor is used.
        View.inflate(context, R.layout.comment_detail_header, this)

        toolbar = findViewById(R.id.middle_tool_bar)
        userProfile = findViewById(R.id.user_profile)
        userName = findViewById(R.id.user_name)
        userRemark = findViewById(R.id.user_remark)
        userVerify = findViewById(R.id.user_verify)
        replyText = findViewById(R.id.comment_reply_text)
        commentTextView = findViewById(R.id.comment_text)
        disclaimerText = findViewById(R.id.comment_disclaimer_text)
        commentImage = findViewById(R.id.comment_image)
        commentImageGif = findViewById(R.id.comment_image_gif)
        commentImageLong = findViewById(R.id.comment_image_long)
        createAt = findViewById(R.id.create_at)

        toolbar!!.visibility = View.VISIBLE

        likeView = findViewById(R.id.like_view)
        likeAnimationView = findViewById(R.id.like_animation_view)
        likeCount = findViewById(R.id.like_count)
        replyRetweet = findViewById(R.id.reply_retweet)
        replyComment = findViewById(R.id.reply_comment)
        likeIcon = findViewById(R.id.like_icon)
        returnStatusDetail = findViewById(R.id.return_status_detail)
        headBottomLine = findViewById(R.id.head_bottom_line)

        // The like animation asset depends on ThemeManager's legacy night check:
        // "like_status_night" in night mode, otherwise "like_status".
        val theme = if (ThemeManager.getInstance().isNightModeLegacy(context)) "like_status_night" else "like_status"
        likeAnimationView?.run {
            val assetPath = String.format("lottie/timeline/%s.json", theme)
            setAnimation(assetPath)
        }

        val appEngine: AppEngine = AppEngine.getInstance()
        defaultLogoRes = if (appEngine.isNightMode) R.drawable.default_logo_night else R.drawable.default_logo
    }

    /**
     * Must run before any click handler fires. Every listener captures the status and comment
     * given here, so a later call replaces them.
     */
    fun bind(status: Status, comment: Comment, theme: Resources.Theme) {
        this.comment = comment

        val user = comment.user
        if (user != null) {
            userProfile!!.setImageWidth(user.profileImageWidth_100)
            // Opens the author's profile with the user passed as a Parcelable, then reports a
            // tracking event that carries the author id.
            userProfile!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent()
                    intent.setClass(context, UserProfileActivity::class.java)
                    intent.putExtra("extra_user", user as Parcelable)
                    context.startActivity(intent)

                    val event = TrackEvent(1703, 5)
                    event.addProperty("author_id", user.userId.toString())
                    EventFacade.report(event)
                }
            })

            // The status author gets the author postfix and a mutual follower gets the friend
            // postfix. Both strings are parsed as HTML, and any other user gets the plain screen
            // name.
            if (status.userId == user.userId) {
                userName!!.text = SNBHtmlUtil.fromHtml(user.screenName + CommentRewardHelper.authorPostfix(), context, userName!!)
            } else if (user.isFollowing && user.isFollowMe) {
                userName!!.text = SNBHtmlUtil.fromHtml(user.screenName + CommentRewardHelper.friendPostfix(), context, userName!!)
            } else {
                userName!!.text = user.screenName
            }

            // A non-empty remark is shown in parentheses, and an empty or null one hides the view.
            if (!TextUtils.isEmpty(user.remark)) {
                userRemark!!.text = String.format(Locale.CHINA, "(%s)", user.remark)
            } else {
                userRemark!!.visibility = View.GONE
            }

            userVerify!!.setVerifiedTypes(user.verifiedFlags)
        }

        val edittedAt = comment.editedAt
        // Both a null editedAt and one whose time is 0 count as not edited, and then the creation
        // date is shown.
        val createAtString =
            if (edittedAt != null && edittedAt.time != 0L) "修改于 ${DateUtil.format(comment.editedAt)}"
            else DateUtil.format(comment.createdAt)
        createAt!!.text = createAtString

        commentTextView!!.text = commentText
        val disclaimerText = getDisclaimerText()
        if (disclaimerText == null) {
            this.disclaimerText!!.visibility = View.GONE
        } else {
            this.disclaimerText!!.visibility = View.VISIBLE
            this.disclaimerText!!.text = disclaimerText
        }

        // The elvis branch runs only when replyComment is null, because the first lambda always
        // returns Unit, which is non-null.
        comment.replyComment?.let {
            replyText!!.visibility = View.VISIBLE
            replyText!!.text = buildReplyText(it)
        } ?: let {
            replyText!!.visibility = View.GONE
        }

        commentImage!!.visibility = View.GONE

        // An empty URL hides both the image and its GIF badge. Otherwise the GIF and long-image
        // badges are decided from the URL and the first PicSize before loading.
        val imageUrl = StatusUtil.getCommentImageUrl(comment)
        if (TextUtils.isEmpty(imageUrl)) {
            commentImage!!.visibility = View.GONE
            commentImageGif!!.visibility = View.GONE
        } else {
            commentImage!!.visibility = View.VISIBLE
            commentImageGif!!.visibility =
                    if (StatusUtil.isGifUrl(imageUrl)) View.VISIBLE else View.GONE
            if (comment.picSizes != null && comment.picSizes.size > 0) {
                commentImageLong!!.visibility =
                        if (StatusUtil.isLongPicSize(comment.picSizes[0])) View.VISIBLE else View.GONE
            }
            loadImages(commentImage!!, imageUrl, comment.picSizes)
        }

        updateLikeState(comment.isLiked, comment.likeCount)

        // The anonymous check comes before the tracking event, so logged-out taps only open login.
        // The reported type is "1" when the tap is about to like and "0" when it is about to
        // unlike.
        likeView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (SNBAccountManager.getInstance().isAnonymous()) {
                    LoginHelper.launchLogin(context as Activity)
                    return
                }

                val event = TrackEvent(1703, 1)
                event.addProperty("status_id", status.statusId.toString())
                event.addProperty("comment_id", comment.id.toString())
                event.addProperty("type", if (comment.isLiked) "0" else "1")
                EventFacade.report(event)

                if (SNBAccountManager.getInstance().isAnonymous()) {
                    LoginHelper.launchLogin(context as Activity)
                    return
                }

                // Reads isLiked before submitLike flips it. An already liked comment stops the
                // animation and returns to the static icon, and an unliked one swaps in the
                // animation and plays it.
                if (comment.isLiked) {
                    if (likeAnimationView!!.isAnimating) {
                        likeAnimationView!!.cancelAnimation()
                    }
                    likeAnimationView!!.visibility = View.GONE
                    likeIcon!!.visibility = View.VISIBLE
                } else {
                    likeAnimationView!!.visibility = View.VISIBLE
                    likeIcon!!.visibility = View.GONE
                    likeAnimationView!!.playAnimation()
                }

                submitLike(comment)
            }
        })

        replyRetweet!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Statuses limited to qualified investors show a notice dialog and return before
                // the retweet helper or tracking event runs.
                if (status.isLegalUserVisible) {
                    AlertDialogBuilder.createBuilder(context)
                        .setMessage("“限合格投资人查看”类型文章暂不支持转发")
                        .setPositiveButton("我知道了")
                        .show()
                    return
                }

                StatusRetweetHelper.retweetCommentWithCheck(status, comment, null, context as Activity)

                val event = TrackEvent(1703, 14)
                event.addProperty("status_id", status.statusId.toString())
                event.addProperty("comment_id", comment.id.toString())
                EventFacade.report(event)
            }
        })

        replyComment!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tracking event is reported on every tap. The reply editor opens only from
                // the callback that runs after phone binding is verified.
                val event = TrackEvent(1703, 15)
                event.addProperty("status_id", status.statusId.toString())
                event.addProperty("comment_id", comment.id.toString())
                event.addProperty("click_source", "2")
                EventFacade.report(event)

                val phoneBindingHelper = PhoneBindingHelper("uc_se_app_comment_action")
                phoneBindingHelper.verifyPhoneThen(context as Activity, {
                    CommentRewardHelper.openPostReply(
                        comment,
                        status,
                        context
                    )
                })
            }
        })

        commentImage!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Gives the image browser a single URL plus the on-screen bounds of commentImage,
                // taken at tap time.
                val imageUrl = StatusUtil.getCommentImageUrl(comment)
                val imagePositions = arrayListOf<ImageViewPosition?>()
                imagePositions.add(buildImagePosition(StatusUtil.getCommentImageUrl(comment), commentImage!!))
                ImageBrowse
                        .fromContext(context)
                        .builder()
                        .setPositions(imagePositions)
                        .setUrl(imageUrl)
                        .setCurrentUrl(imageUrl)
                        .start()

                EventFacade.report(TrackEvent(1000, 44))
            }
        })

        // 提问者本人未回答的提问不显示转发
        val isUnAnswer = "UNANSWERED" == StatusUtil.getAnswerType(comment)
                && StatusUtil.getAuthorId(comment) == SNBAccountManager.getInstance().tokenTime
        // The retweet button is hidden for private statuses and when isUnAnswer holds, and shown
        // in every other case.
        replyRetweet!!.visibility = if (status.isPrivate || isUnAnswer) View.GONE else View.VISIBLE
    }

    private fun loadImages(imageView: NetImageView, imageUrl: String, picSizes: List<PicSize>?) {
        // Only a long first PicSize takes the rewrite path. Everything after the first '!' is
        // dropped and "!custom660.jpg" appended, so "a.jpg!small.jpg" becomes
        // "a.jpg!custom660.jpg". The placeholder is a square a quarter of the screen width,
        // 270×270 on a 1080-pixel screen.
        if (picSizes != null && !picSizes.isEmpty() && StatusUtil.isLongPicSize(picSizes[0])) {
            val longImageUrl = imageUrl.let {
                if (it.contains("!")) {
                    it.substring(0, it.indexOf('!'))
                } else {
                    it
                }
            }
            val imageWidth = String.format(Locale.CHINA, "%s%s", longImageUrl,
                    "!custom660.jpg")
            val viewWidth = DisplayUtils.getScreenWidth(imageView.context) / 4
            val placeholderSize = PicSize(viewWidth, viewWidth)
            StatusUtil.loadImage(imageView, imageWidth, placeholderSize, defaultLogoRes)
        } else {
            // Non-long images load from the original URL, with the whole PicSize list passed
            // through.
            StatusUtil.loadImage(imageView, imageUrl, picSizes, defaultLogoRes)
        }
    }

    /**
     * Builds the same browse request as the commentImage listener in bind, reading the stored
     * comment instead of a captured one.
     */
    private val imageClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val imageUrl = StatusUtil.getCommentImageUrl(comment!!)
            val imagePositions = arrayListOf<ImageViewPosition?>()
            imagePositions.add(buildImagePosition(StatusUtil.getCommentImageUrl(comment!!), commentImage!!))
            ImageBrowse
                    .fromContext(context)
                    .builder()
                    .setUrl(imageUrl)
                    .setCurrentUrl(imageUrl)
                    .setPositions(imagePositions)
                    .start()

            EventFacade.report(TrackEvent(1000, 44))
        }
    }

    /**
     * Zero or negative counts hide the view. Because the integer divisions truncate first, 999
     * shows "999", 1234 gives 1234/100=12 and "1.2k", 12345 gives 12345/1000=12 and "1.2w", and
     * 123456 gives 123456/10000=12 and "12w".
     */
    private fun setLikeCountText(textView: TextView, likeCount: Int) {
        if (likeCount > 0) {
            textView.visibility = View.VISIBLE
            var countText = likeCount.toString()
            if (likeCount >= 100000) {
                countText = String.format(Locale.CHINA, "%dw", likeCount / 10000)
            } else if (likeCount >= 10000) {
                countText = String.format(Locale.CHINA, "%.1fw", floor((likeCount / 1000).toDouble()) / 10)
            } else if (likeCount >= 1000) {
                countText = String.format(Locale.CHINA, "%.1fk", floor((likeCount / 100).toDouble()) / 10)
            }
            textView.text = countText
        } else {
            textView.visibility = View.GONE
        }
    }

    /**
     * The local count and flag change as soon as the request is sent, without waiting for the
     * response. The listener only shows a toast on failure or error and does not touch the
     * comment.
     */
    private fun submitLike(comment: Comment) {
        val listener = object : ResponseListener<RequestResult2> {
            override fun onResponse(response: RequestResult2) {
                if (!response.success) {
                    ToastUtils.showToast(R.string.operation_failed)
                }
            }

            override fun onErrorResponse(error: SNBFClientException) {
                ToastUtils.showError(error)
            }
        }

        if (!comment.isLiked) {
            ApiManager.getHttpClient().likeComment(comment.id, listener)
            comment.likeCount = comment.likeCount + 1
            comment.setLiked(true)

            // StatusUtil.onLikeAction is called only on the like path, never on unlike.
            StatusUtil.onLikeAction()
        } else {
            ApiManager.getHttpClient().unlikeComment(comment.id, listener)
            comment.likeCount = comment.likeCount - 1
            comment.setLiked(false)
        }

        // Sent through LocalBroadcastManager on the application context with the updated comment
        // as a Parcelable, so any receiver registered for this action gets the new count and flag.
        val intent = Intent("com.sollenex.android.action.likeComment")
        intent.putExtra("extra_comment", comment as Parcelable)
        LocalBroadcastManager.getInstance(AppEngine.getInstance().applicationContext).sendBroadcast(intent)

        // Redraws from the comment's already flipped values, so the color, icon and count match
        // the new state before the server replies.
        updateLikeState(comment.isLiked, comment.likeCount)
    }

    /**
     * Liked uses the fixed org color and the highlight icon. Unliked uses theme-resolved
     * attributes from the view context's theme, and both branches finish with the count text.
     */
    private fun updateLikeState(liked: Boolean, likeCount: Int) {
        if (liked) {
            this.likeCount!!.setTextColor(ResourceUtil.getColor(R.color.org))
            likeIcon!!.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_comment_icon_like_highlight, context.theme))
        } else {
            this.likeCount!!.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level4, context.theme))
            likeIcon!!.setImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_comment_icon_like, context.theme))
        }
        setLikeCountText(this.likeCount!!, likeCount)
    }

    private fun buildReplyText(replyComment: Comment): Spanned {
        // A missing reply user gives an empty prefix. A reply that has an image has its URL put
        // into the view_image string, and the combined text is then parsed as HTML.
        val userName = if (replyComment.user != null) String.format(context.getString(R.string.reply_user_name), replyComment.user.screenName) else ""
        val imagePlaceholder = if (TextUtils.isEmpty(StatusUtil.getCommentImageUrl(replyComment))) {
            ""
        } else {
            String.format(context.getString(R.string.view_image), StatusUtil.getCommentImageUrl(replyComment))
        }
        return SNBHtmlUtil.fromHtml("$userName${replyComment.text}$imagePlaceholder", context, true)
    }

    /**
     * A null comment text gives a null Spanned, which clears commentTextView.
     */
    private val commentText: Spanned?
        get() = comment!!.text?.let { SNBHtmlUtil.fromHtml(it, context, true) }

    private fun getDisclaimerText(): CharSequence? {
        // prepareShowObj fills preparedShowObj on the stored comment, so it has to run before the
        // disclaimer is read. A null show object gives null, which hides the disclaimer view.
        CommentBinder.prepareShowObj(this.context, this.comment!!, 0)
        return if (this.comment!!.preparedShowObj == null) null else this.comment!!.preparedShowObj.disclaimer
    }

    private fun buildImagePosition(url: String, imageView: View): ImageViewPosition {
        // getLocationOnScreen fills the two-element array with the x and y of the view. Those
        // values and the view's current width and height become the image browser's start bounds.
        val location = IntArray(2)
        imageView.getLocationOnScreen(location)
        return ImageViewPosition(url, location[0], location[1], imageView.width, imageView.height)
    }

    /**
     * 查看原贴
     */
    fun setReturnDetailVisible(visible: Boolean, status: Status, mActivity: BaseActivity) {
        // When visible, tapping opens the status detail with the status and its id, then finishes
        // the host activity. The tracking event's comment_id is the string "null" if bind has not
        // stored a comment.
        if (visible) {
            returnStatusDetail!!.visibility = View.VISIBLE
            returnStatusDetail!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(mActivity, StatusDetailActivity::class.java)
                    intent.putExtra("status", status as Parcelable)
                    intent.putExtra("extra_long_id", status.statusId)
                    mActivity.startActivity(intent)
                    mActivity.finish()

                    val event = TrackEvent(1703, 13)
                    event.addProperty("status_id", status.statusId.toString())
                    event.addProperty("comment_id", comment?.id.toString())
                    EventFacade.report(event)
                }
            })
        } else {
            returnStatusDetail!!.visibility = View.GONE
        }
    }

    /**
     * Shows or hides the header's inner divider; the host decides which.
     */
    fun setHeadBottomLineVisible(visible: Boolean) {
        headBottomLine!!.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
