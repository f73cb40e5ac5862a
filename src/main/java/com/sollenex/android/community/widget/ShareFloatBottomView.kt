/*
 * Shows a bottom share bar that slides up from below with a title, share icons and a close button,
 * then slides away after a timer, a share tap or a close tap. show() sets up the text and margins
 * through updateLayout, runs slideIn, schedules the auto-close for non-writer mode and attaches
 * click listeners tied to the given Status and activity. Visibility is the shared state between
 * these paths: show returns early while the bar is VISIBLE, and slideOut returns early once it is
 * GONE. slideOut sets GONE only after its animation ends. Closing with the button stores the
 * current time under one of three preference keys, chosen by mode.
 */
package com.sollenex.android.community.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.widget.ShareActionSheet
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.community.ShareImageApi
import com.sollenex.android.community.model.Status
import com.sollenex.temp.AppBaseActivity
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription

/**
 * 底部分享浮层view
 */
class ShareFloatBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    private val mTextLayout: LinearLayout by bindView(R.id.text_layout)
    private val mTitle: TextView by bindView(R.id.text_title)
    private val mSubTitle: TextView by bindView(R.id.text_subTitle)
    private val mWeiChat: ImageView by bindView(R.id.share_to_wechat)
    private val mWeiChatTimeLine: ImageView by bindView(R.id.share_to_wechat_timeline)
    private val mWeibo: ImageView by bindView(R.id.share_to_weibo)

    /**
     * 118dp in pixels: slideIn starts this far below the resting position and slideOut ends there.
     */
    private val slideDistance: Float = DisplayUtils.dipToPxFloat(118f)

    /**
     * Pending auto-close task. show cancels it and replaces it, so a timer left from an earlier
     * showing cannot close a newer one.
     */
    private var mAutoCloseSubscription: Subscription? = null

    init {
        inflate(context, R.layout.layout_share_float_bottom, this)
    }

    /**
     * @param isWriter: 是否是创作者浮层
     * @param isComment：是否是评论浮层
     * @param title：主标题
     * @param subTitleText: 副标题
     * @param status: 动态实例
     * @param delay : 几秒后自动关闭
     */
    @SuppressLint("CheckResult")
    fun show(
        isWriter: Boolean
        , isComment: Boolean
        , title: String
        , subTitleText: String?
        , status: Status
        , delay: Long
        , activity: AppBaseActivity
    ) {
        // Calls while the bar is shown, including during the 200 ms slide-out, are ignored along
        // with their arguments.
        if (visibility == View.VISIBLE) {
            return
        }
        updateLayout(isWriter, title, subTitleText)
        slideIn()
        mAutoCloseSubscription?.unsubscribe()
        mAutoCloseSubscription = null
        // The writer bar has no timer and stays until the user acts; delay is counted in seconds.
        if (!isWriter) {
            mAutoCloseSubscription = RxSchedulers.mainWorker.schedule({ this@ShareFloatBottomView.slideOut() }, delay, TimeUnit.SECONDS)
        }

        // One listener serves all three share icons. The tapped view is passed to onActionClick,
        // and the share image is only requested through ShareImageApi when the sheet asks for a
        // given type.
        val listener = OnClickListener {
            val actionSheet = ShareActionSheet(activity)
            actionSheet.setActionType(1)
            actionSheet.setShareMessage(StatusUtil.getShareMessage(status))
            actionSheet.setImageRepository(object : ShareImageApi {
                override fun getShareImage(type: Int): Observable<JsonObject> {
                    // The activity must also be an AppCompatActivity for this cast.
                    return StatusUtil.loadShareImage(status, type, activity as AppCompatActivity)
                }
            })
            actionSheet.onActionClick(it)
            this@ShareFloatBottomView.slideOut()
        }

        // Listeners are reassigned on every show, so taps use the latest status and activity.
        mWeiChat.setOnClickListener(listener)
        mWeiChatTimeLine.setOnClickListener(listener)
        mWeibo.setOnClickListener(listener)

        // The auto-close timer is not cancelled here. It either fires into slideOut's GONE check
        // or is cancelled by the next show.
        findViewById<View>(R.id.close)!!.setOnClickListener {
            this@ShareFloatBottomView.slideOut()
            // isWriter is checked first, so a writer bar records the writer key even when
            // isComment is also true.
            if (isWriter) {
                PreferenceHelper.putLong("sp_writer_last_close_time", System.currentTimeMillis())
            } else if (isComment) {
                PreferenceHelper.putLong("sp_comment_last_close_time", System.currentTimeMillis())
            } else {
                PreferenceHelper.putLong("sp_last_close_time", System.currentTimeMillis())
            }
        }
    }

    private fun updateLayout(isWriter: Boolean, titleText: String?, subTitleText: String?) {
        // Margins apply only when the params have these exact types; otherwise the setMargins
        // calls are skipped.
        val layoutParams = mTextLayout.layoutParams as? RelativeLayout.LayoutParams
        val weChatLayoutParams = mWeiChatTimeLine.layoutParams as? LinearLayout.LayoutParams
        // Writer mode uses tighter margins (10 and 15dp), a 15sp title, a subtitle and the Weibo
        // icon. Other modes use 20dp margins, a 16sp title and hide both.
        if (isWriter) {
            layoutParams?.setMargins(DisplayUtils.dipToPxFloat(10f).toInt(), 0, 0, 0)
            weChatLayoutParams?.setMargins(DisplayUtils.dipToPxFloat(15f).toInt(), 0, 0, 0)
            mTitle.textSize = 15f
            mSubTitle.visibility = View.VISIBLE
            mSubTitle.text = subTitleText
            mWeibo.visibility = View.VISIBLE
        } else {
            // 非写作者只显示title
            layoutParams?.setMargins(DisplayUtils.dipToPxFloat(20f).toInt(), 0, 0, 0)
            weChatLayoutParams?.setMargins(DisplayUtils.dipToPxFloat(20f).toInt(), 0, 0, 0)
            mTitle.textSize = 16f
            mSubTitle.visibility = View.GONE
            mWeibo.visibility = View.GONE
        }
        // Assigning the params back makes the view lay out again, so the changed margins take
        // effect.
        mTextLayout.layoutParams = layoutParams
        mWeiChatTimeLine.layoutParams = weChatLayoutParams
        mTitle.text = titleText
    }

    /**
     * 动画一个top值为bottom到0的变换，即slideIn
     */
    fun slideIn() {
        // Made visible before the animation starts so the slide can be seen.
        visibility = View.VISIBLE
        // Moves the view from slideDistance below its position up to its resting place in 200 ms.
        val animation = TranslateAnimation(0f, 0f, slideDistance, 0f)
        animation.duration = 200
        animation.interpolator = AccelerateInterpolator()
        startAnimation(animation)
    }

    /**
     * 将view的top值从0变为slideDistance，完了隐藏view，即slideOut
     */
    fun slideOut() {
        // Stops a second slide-out from starting once the bar is already hidden.
        if (visibility == View.GONE) {
            return
        }
        val animation = TranslateAnimation(0f, 0f, 0f, slideDistance)
        animation.duration = 200
        animation.interpolator = AccelerateInterpolator()
        startAnimation(animation)
        // The view stays VISIBLE until the animation ends, so show() keeps ignoring calls during
        // the 200 ms.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    companion object
}
