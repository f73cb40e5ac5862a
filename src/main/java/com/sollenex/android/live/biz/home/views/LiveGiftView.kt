/*
 * Shows live-room gift messages one at a time as a banner that slides in and then fades out.
 * setGiftInfo queues a message and starts the display only when nothing is animating. showNextGift
 * fills in the avatar, name and gift views, then calls playGiftAnimation. When the animation ends,
 * its listener hides the banner and calls showNextGift again. The queue drains this way until it
 * is empty, and then animating goes back to false.
 */
package com.sollenex.android.live.biz.home.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.PicUtil
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.stockchart.util.DisplayUtils
import java.util.LinkedList

/**
 * 用户礼物View
 */
class LiveGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr){

    /**
     * Gift names, gift keys and gift drawables are all read with the same index, so the three
     * lists must stay in the same order.
     */
    private val giftNameLists by lazy {
        context.resources.getStringArray(R.array.gift_icons_name).toList()
    }
    private val giftConverLists by lazy {
        context.resources.getStringArray(R.array.gift_icons_conver).toList()
    }
    private val giftIcons by lazy {
        PicUtil.getGiftIconDrawables(context)
    }
    private val llContent: View by bindView(R.id.ll_content)
    private val ivPhoto: NetImageView by bindView(R.id.iv_photo)
    private val tvName: TextView by bindView(R.id.tv_name)
    private val tvGiftDesc: TextView by bindView(R.id.tv_gift_desc)
    private val ivGiftImg: ImageView by bindView(R.id.iv_gift_img)
    /**
     * Messages waiting to be shown; the first one is shown next.
     */
    private val giftQueue = LinkedList<LiveMessage2>()
    private var giftSizePx: Float = 0f

    // 动画
    private var animatorSet: AnimatorSet? = null
    /**
     * Set when a message is taken from the queue and cleared only once the queue is empty, so new
     * messages wait instead of restarting the banner.
     */
    private var animating: Boolean = false

    init {
        initView()
    }
    
    private fun initView() {
        View.inflate(context, R.layout.live_gift_view, this)
        giftSizePx = DisplayUtils.dpToPx(context, 24f).toFloat()
    }

    fun setGiftInfo(message: LiveMessage2) {
        // Role 1 messages go to the front of the queue; all others wait in arrival order.
        if (message.role == 1) {
            giftQueue.add(0, message)
        } else {
            giftQueue.add(message)
        }

        if (!animating) {
            showNextGift()
        }
    }

    private fun showNextGift() {
        if (giftQueue.isNotEmpty()) {
            animating = true

            val result = giftQueue.removeFirst()
            ivPhoto.setPlaceHolder(R.attr.commonAvatarPlaceHolder)
            ivPhoto.loadImage(result.imageUrl)
            tvName.text = result.screenName
            // If the gift key is not found (index -1), the description and icon keep what the
            // previous gift set.
            val index: Int = giftConverLists.indexOf(result.content.gift)
            if (index >= 0) {
                tvGiftDesc.text = "送出 " + giftNameLists[index]
                ivGiftImg.setImageDrawable(giftIcons[index])
            }
            playGiftAnimation(llContent)

        } else {
            animating = false
        }
    }

    fun playGiftAnimation(animationView: View) {
        if (animatorSet != null) {
            animatorSet?.cancel()
        }
        animatorSet = AnimatorSet()

        // Starts just past the left edge: with width 300 and left 20, it moves from -320 to 0 over
        // 670 ms.
        val inAnimator = ObjectAnimator.ofFloat(animationView, "translationX", -animationView.width.toFloat() - animationView.left, 0f)
        inAnimator.duration = 670
        val outAnimator = ObjectAnimator.ofFloat(animationView, "alpha", 1f, 0f)
        outAnimator.duration = 200
        animatorSet?.apply {
            setTarget(animationView)
            setInterpolator(DecelerateInterpolator(1.5f))
            play(inAnimator).before(outAnimator)
            // The fade waits for both the slide-in and a 1600 ms delay, so it runs from 1600 ms to
            // 1800 ms.
            play(outAnimator).after(1600)
            addListener(GiftAnimatorListener(animationView) {
                showNextGift()
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // end() jumps the set to its final state and calls the listener's onAnimationEnd.
        animatorSet?.end()
    }

    class GiftAnimatorListener(
        private val targetView: View,
        private val endCallback: (() -> Unit)?
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
            targetView.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            // Restoring alpha to 1 after the fade leaves the view ready for the next slide-in.
            targetView.visibility = View.GONE
            targetView.alpha = 1f
            endCallback?.invoke()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }
}
