/*
 * Shows a single Lottie like animation, loaded from a status's likeConfig URL, inside a ViewGroup
 * the caller passes in, and reports tracking events when it is displayed and when it is tapped.
 * showLikeAnimation builds the view, stores it in the shared animationView and sets shown. The
 * nested listeners act on that shared field rather than on their own view, so whichever one fires
 * removes the current view and clears shown and animationView. Because this state lives in a
 * singleton, later visible calls are ignored until a failure, end or cancel has reset shown.
 */
package com.sollenex.android.community.timeline.promotion

import android.animation.Animator
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.community.model.Status
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

/**
 * 点赞效果管理
 */
object LikeAnimationManager {

    /**
     * True from a visible show until a failure, end or cancel callback resets it; while true,
     * showLikeAnimation builds no new view but still reports its display event.
     */
    var shown: Boolean = false
    /**
     * Set on every showLikeAnimation call and never cleared in this object, so after the first
     * call stopAnimation always goes on to the cancel.
     */
    private var active: Boolean = false

    /**
     * The one view currently attached to a controller; null when none is showing and after a
     * hidden call.
     */
    var animationView: LottieAnimationView? = null

    fun showLikeAnimation(
        activity: AppCompatActivity,
        controller: ViewGroup,
        status: Status,
        hidden: Boolean
    ) {
        active = true
        // With a null likeConfig or an empty likeGif there is no view and no report.
        status.likeConfig?.let { like ->
            if (!TextUtils.isEmpty(like.likeGif)) {
                // A null id becomes an empty adId, and an empty promoteUrl becomes "", which later
                // makes taps do nothing.
                val adId = like.id?.toString() ?: ""
                val url = if (!TextUtils.isEmpty(like.promoteUrl)) {
                    like.promoteUrl
                } else ""

                // 这样则仅显示瞬间一次
                if (!shown) {
                    // A hidden call builds a view that is never added to controller and is not
                    // kept in animationView; shown stays false.
                    animationView = LottieAnimationView(activity)
                    animationView?.apply {
                        // Registered before the URL load starts, so a load failure can undo the
                        // show.
                        setFailureListener(LottieFailureListener(controller))
                        // 75 by 44 dp, converted to pixels through DensityUtils.
                        layoutParams =
                            LinearLayout.LayoutParams(
                                DensityUtils.dpToPx(75f).toInt(),
                                DensityUtils.dpToPx(44f).toInt()
                            )
                        setAnimationFromUrl(like.likeGif)

                        if (hidden) {
                            visibility = View.GONE
                            animationView = null
                        } else {
                            visibility = View.VISIBLE
                            playAnimation()
                            shown = true
                            setOnClickListener(
                                LikeClickListener(
                                    url,
                                    activity,
                                    adId
                                )
                            )
                            addAnimatorListener(
                                AnimationCleanupListener(
                                    controller
                                )
                            )

                            // Added after playback starts; the cleanup listener later removes it
                            // from this same controller.
                            controller.addView(this)
                        }
                    }
                }

                // 上报一次
                val event = TrackEvent(1002, 8)
                event.addProperty("ad_id", adId)
                event.addProperty("url", url)
                EventFacade.report(event)
            }
        }

    }

    /**
     * Cancelling notifies AnimationCleanupListener's cancel callback, which removes the view and
     * clears the shared state; with animationView null the call does nothing.
     */
    fun stopAnimation() {
        if (active) {
            animationView?.cancelAnimation()
        }
    }

    class LottieFailureListener(private val controller: ViewGroup) : LottieListener<Throwable> {
        override fun onResult(result: Throwable) {
            LogManager.debug("lottie url is error")
            // If a hidden call fails to load, animationView is already null, so the only effect is
            // resetting shown.
            animationView?.visibility = View.GONE
            animationView?.let { controller.removeView(it) }
            shown = false
            animationView = null
        }
    }

    class LikeClickListener(
        private val url: String,
        private val activity: AppCompatActivity,
        private val adId: String
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // With an empty url a tap neither navigates nor reports.
            if (url.isNotEmpty()) {
                UrlRouter.openUrl(url, activity)
                // Cancelling also removes the view through the cleanup listener, so a tap ends the
                // animation once navigation starts.
                animationView?.cancelAnimation()

                // 手动点击
                val event2 = TrackEvent(1002, 9)
                event2.addProperty("ad_id", adId)
                event2.addProperty("url", url)
                EventFacade.report(event2)
            }
        }
    }

    class AnimationCleanupListener(private val controller: ViewGroup) :
        Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        /**
         * End and cancel run the same null-safe cleanup, so if both fire, the second one finds
         * animationView null and only resets shown again.
         */
        override fun onAnimationEnd(animation: Animator) {
            // 动画结束要移除
            animationView?.visibility = View.GONE
            animationView?.let { controller.removeView(it) }
            shown = false
            animationView = null
        }

        override fun onAnimationCancel(animation: Animator) {
            animationView?.visibility = View.GONE
            animationView?.let { controller.removeView(it) }
            shown = false
            animationView = null
        }

        override fun onAnimationRepeat(animation: Animator) {

        }

    }
}
