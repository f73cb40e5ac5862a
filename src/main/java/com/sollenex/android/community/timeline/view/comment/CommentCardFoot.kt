/*
 * Renders the action footer under a comment card: a reply count, an empty retweet slot, a like
 * count with its icon, and a more-actions button. bind() must run before any click, because the
 * click listeners read the lateinit comment, activity and router that it sets. A like click plays
 * a Lottie animation and sends the like or unlike request. It then flips the comment's liked flag
 * and count locally and repaints through updateLikeState, without waiting for the response.
 * Retweet and reply clicks check the status's restriction flags first and show a dialog instead of
 * going on, and the more button opens a comment menu whose callbacks go to the CommentActions
 * router.
 */
package com.sollenex.android.community.timeline.view.comment

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.LoginHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RatingPrompt
import com.sollenex.android.base.util.StatusRetweetHelper
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.comments.CommentMenuHelper
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.status.comment.CommentActions
import com.sollenex.android.community.status.comment.inner.CommentBinder
import com.sollenex.android.community.timeline.event.CommentEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseActivity
import com.sollenex.android.base.util.ToastUtils

class CommentCardFoot @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private lateinit var comment: Comment
    private lateinit var activity: Activity
    private lateinit var mRouter: CommentActions

    /**
     * Set in bind(); when true, the retweet click shows the investor-only dialog instead of
     * retweeting, ahead of any other check.
     */
    private var userVisible = false

    /**
     * Type codes passed to showRestrictionDialog to pick its message; any value other than 1 or 3
     * gets the no-comment message.
     */
    private val forbidRetweetType = 1
    private val forbidCommentType = 2
    private val investorOnlyType = 3

    private val retweetCountView: View
    private val commentCountView: View
    private val rewardCountView: View
    private val retweetCount: TextView
    private val commentCount: TextView
    private val rewardCountText: TextView
    private val likeView: ImageView
    private val likeAnimationView: LottieAnimationView
    private val feedbackView: View
    private val moreActionButton: ImageView

    private val retweetClickListener: View.OnClickListener
    private val commentClickListener: View.OnClickListener
    private val likeClickListener: View.OnClickListener
    private val moreClickListener: View.OnClickListener

    /**
     * Menu callbacks given to CommentMenuHelper; only reply, reward, reward list and talks forward
     * to mRouter, so bind() must have set mRouter before the menu opens.
     */
    private val actionCallbacks: CommentMenuHelper.CommentActionListener

    init {
        View.inflate(getContext(), R.layout.cmy_list_item_feed_footer, this)
        // Each non-null assertion throws during construction if the inflated layout lacks that id.
        retweetCountView = findViewById<View>(R.id.retweet_count_view)!!
        commentCountView = findViewById<View>(R.id.comment_count_view)!!
        rewardCountView = findViewById<View>(R.id.reward_count_view)!!
        retweetCount = findViewById<TextView>(R.id.retweet_count)!!
        commentCount = findViewById<TextView>(R.id.comment_count)!!
        rewardCountText = findViewById<TextView>(R.id.reward_snowcoin)!!
        likeView = findViewById<ImageView>(R.id.like_view)!!
        likeAnimationView = findViewById<LottieAnimationView>(R.id.like_animation_view)!!
        feedbackView = findViewById<View>(R.id.feedback)!!
        moreActionButton = findViewById<ImageView>(R.id.more_action_button)!!
        // The asset is picked once, at construction, from the night-mode check, so a theme change
        // after this view exists keeps the file it already loaded.
        likeAnimationView.setAnimation(getLikeAnimationFilePath())

        retweetClickListener = RetweetClickListener()
        commentClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val status = comment.status
                // Replying is blocked only when the status forbids comments and has zero comments;
                // a forbidden status that already has comments still opens the detail screen.
                if (status.forbiddenComment && comment.status.commentsCount == 0) {
                    showRestrictionDialog(forbidCommentType)
                    return
                }
                // Opens the status detail with the replied-to status id and this comment's id.
                val intent = Intent(activity, StatusDetailActivity::class.java)
                intent.putExtra("extra_long_id", comment.replyStatusId)
                intent.putExtra("extra_comment_id", comment.id)
                activity.startActivity(intent)
            }
        }
        likeClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                val c = AccountSession.getInstance()
                // Anonymous users are sent to login and nothing is toggled.
                if (c.isAnonymous()) {
                    LoginHelper.startLogin(activity)
                    return
                } else {
                    // The animation plays only when going from unliked to liked; unliking cancels
                    // a running one, whose cancel callback brings back the static icon.
                    if (!comment.isLiked) {
                        playLikeAnimation()
                    } else if (likeAnimationView.isAnimating) {
                        likeAnimationView.cancelAnimation()
                    }
                    
                    // Must run before the flip below, because sendLikeRequest reads the current
                    // isLiked and sends unlike when the comment is already liked. The local update
                    // that follows does not wait for the request.
                    sendLikeRequest()

                    comment.isLiked = !comment.isLiked

                    // Example: likeCount 5 that becomes liked gives 6; unliking at 0 stays at 0,
                    // so the count never goes below zero.
                    var count = comment.likeCount
                    if (comment.isLiked) {
                        count++
                    } else {
                        if (count > 0) {
                            count--
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(CommentEvent(comment))
                    }

                    comment.likeCount = count

                    updateLikeState()

                    if (comment.isLiked) {
                        // The rating prompt is considered only after a like, never after an
                        // unlike.
                        RatingPrompt.maybeShowRatingPrompt(activity)
                    }
                }
            }
        }
        moreClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Needs the bound activity to be an AppBaseActivity, since the cast fails on any
                // other activity.
                CommentMenuHelper().withParams(CommentMenuHelper.CommentMenuParams(activity as AppBaseActivity, comment.status, comment))
                        .setListener(actionCallbacks).show()
            }
        }
        actionCallbacks = object : CommentMenuHelper.CommentActionListener {
            override fun onCopy(comment: Comment?) {
            }

            override fun onReply(comment: Comment) {
                mRouter.trackAndReward(comment)
            }

            override fun onReward(comment: Comment) {
                mRouter.requestReward(comment)
            }

            override fun onRewardList(comment: Comment) {
                mRouter.openCommentFragment(comment)
            }

            override fun onTalks(comment: Comment) {
                mRouter.openCommentTalks(comment)
            }

            override fun onCommentRequest(commentId: Long) {
            }

            override fun onCommentDeleted(comment: Comment) {
            }

            override fun onMenuItemClicked(commentId: Long, eventName: String) {
            }
        }
    }

    /**
     * Example: in legacy night mode this yields lottie/timeline/like_status_night.json, otherwise
     * lottie/timeline/like_status.json.
     */
    private fun getLikeAnimationFilePath(): String {
        val lottiePrefix = if(ThemeManager.getInstance().isNightModeLegacy(context)) {
            "like_status_night"
        } else {
            "like_status"
        }
        return String.format("lottie/timeline/%s.json", lottiePrefix)
    }

    /**
     * Resets texts, visibilities, paddings and listeners from the given comment, so a footer bound
     * a second time keeps no display state from its earlier comment.
     */
    fun bind(comment: Comment, activity: AppCompatActivity) {
        this.comment = comment
        this.activity = activity

        // userVisible is true only when status and its flag are both non-null and the flag is
        // true. Otherwise it is false.
        this.userVisible = comment.status?.isLegalUserVisible == true

        // A new router is built on each bind for this activity and status; the menu callbacks use
        // whichever one was built last.
        mRouter = CommentActions(activity, comment.status)

        CommentBinder.prepareShowObj(activity, comment, 0)


        val replyCount = comment.replyCount

        // The reply slot gets a left padding and the retweet slot none; the retweet slot is passed
        // 0, so it always gets the wider right padding.
        setFooterPadding(commentCountView, replyCount, true)
        setFooterPadding(retweetCountView, 0, false)
        // Zero replies shows an empty label instead of 0; any other count goes through
        // TextFormatter.
        commentCount.text = if (replyCount == 0) "" else TextFormatter.formatAmount(replyCount.toDouble())
        retweetCount.text = ""
        retweetCountView.setOnClickListener(retweetClickListener)
        commentCountView.setOnClickListener(commentClickListener)
        likeAnimationView.visibility = View.INVISIBLE
        likeView.visibility = View.VISIBLE
        updateLikeState()
        feedbackView.visibility = View.GONE
        moreActionButton.visibility = View.VISIBLE
        moreActionButton.setOnClickListener(moreClickListener)
    }

    /**
     * The right padding shrinks from 34dp to 30dp once count is above 100: 100 gives 34dp and 101
     * gives 30dp. The left padding is 10dp only when setLeftPadding is true.
     */
    private fun setFooterPadding( footer: View, count: Int, setLeftPadding: Boolean) {
        var textPaddingLeft = 0
        if (setLeftPadding) {
            textPaddingLeft = DensityUtils.dp2px(10f).toInt()
        }
        if (count > 100) {
            footer.setPadding(textPaddingLeft, 0, DensityUtils.dp2px(30f).toInt(), 0)
        } else {
            footer.setPadding(textPaddingLeft, 0, DensityUtils.dp2px(34f).toInt(), 0)
        }
    }

    /**
     * The checks run in order: the investor-only flag wins over the retweet ban, and only when
     * neither applies does the phone-binding check gate the retweet itself.
     */
    private inner class RetweetClickListener:View.OnClickListener{
        override fun onClick(v: View) {
            if (userVisible) {
                showRestrictionDialog(investorOnlyType)
                return
            }
            if (comment.status.forbiddenRetweet) {
                showRestrictionDialog(forbidRetweetType)
                return
            }

            // startRetweet runs inside the callback handed to verifyPhoneThen, so it waits on that
            // helper's check.
            PhoneBindingHelper().verifyPhoneThen(activity
            ) { StatusRetweetHelper.startRetweet(comment.status, activity) }
        }
    }

    /**
     * Maps the type code to one of three fixed messages and shows it in a dialog that has only a
     * confirm button.
     */
    private fun showRestrictionDialog(type: Int) {
        val message: String?
        if (type == forbidRetweetType) {
            message = "根据相关法律法规，本帖无法转发"
        } else if (type == investorOnlyType) {
            message = "限合格投资者查看”类型文章暂不支持转发"
        } else {
            message = "根据相关法律法规，本帖无法评论"
        }
        AlertDialogBuilder.with(activity).setMessage(message).setConfirmText("我知道了").show()
    }

    private fun updateLikeState() {
        // Zero likes shows an empty label instead of 0.
        val count = if (comment.likeCount == 0) "" else TextFormatter.formatAmount(comment.likeCount.toDouble())
        rewardCountText.text = count
        // Reads the theme's unliked icon from the styled attribute; the typed array is recycled
        // below once the icon is read.
        val a = context.theme.obtainStyledAttributes(intArrayOf(R.attr.attr_feed_card_foot_like))

        if (comment.isLiked) {
            likeView.setImageResource(R.drawable.ic_feed_foot_icon_liked)
            rewardCountText.setTextColor(ResourceUtil.getColor(R.color.org))
        } else {
            // getResourceId falls back to 0 when the theme does not define the attribute.
            likeView.setImageResource(a.getResourceId(0, 0))
            rewardCountText.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context.theme))
        }
        a.recycle()
        // The like listener is attached here rather than in bind(); updateLikeState runs on each
        // bind and each like click, so it is set again each time.
        rewardCountView.setOnClickListener(likeClickListener)
    }

    /**
     * Chooses by the state before the toggle: a liked comment gets unlike, and an unliked one
     * records the like action and then gets like.
     */
    private fun sendLikeRequest() {
        val callback = LikeRequestCallback()
        if (comment.isLiked) {
            ApiManager.getHttpClient().unlikeComment(comment.id, callback)
        } else {
            StatusUtil.onLikeAction()
            ApiManager.getHttpClient().likeComment(comment.id, callback)
        }
    }

    /**
     * 默认的Response Listener，处理点赞请求的对应状态
     *
     * @see ResponseListener
     */
    private class LikeRequestCallback : ResponseListener<RequestResult2> {

        override fun onResponse(response: RequestResult2) {
        }

        /**
         * A failed request only shows an error toast; the liked flag and count already changed in
         * the click handler stay as they are.
         */
        override fun onErrorResponse(error: SNBFClientException) {
            ToastUtils.showError(error, true)
        }
    }

    /**
     * Hides the static icon and shows the Lottie view while the animation plays; the listener
     * below swaps them back.
     */
    private fun playLikeAnimation() {
        likeView.visibility = View.INVISIBLE
        likeAnimationView.visibility = View.VISIBLE
        likeAnimationView.playAnimation()
        // Clearing listeners before adding one keeps repeated likes from stacking several
        // listeners on the same view.
        likeAnimationView.removeAllAnimatorListeners()
        likeAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                // End and cancel both restore the static icon, so a cancel from an unlike click
                // does not leave it hidden.
                likeAnimationView.visibility = View.INVISIBLE
                likeView.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {
                likeAnimationView.visibility = View.INVISIBLE
                likeView.visibility = View.VISIBLE
            }

            override fun onAnimationStart(animator: Animator) {

            }
        })
    }
}
