/*
 * Shows one short notice at a time as a full-screen window that ignores touches and is attached to
 * an activity's window. showToast first clears any current notice with dismiss(true), waits 100
 * ms, then inflates and styles the layout and adds it through the WindowManager. The first
 * pre-draw starts animateToast(true). When that animation ends it schedules hideRunnable after
 * duration, which runs the exit animation, and the end of the exit calls dismiss(true) to remove
 * the window. All timing goes through one main-thread handler, and the current view, its running
 * animator (kept in the view's tag) and the activity are shared singleton state held through weak
 * references.
 */
package com.sollenex.android.commonui.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import com.rensara.framework.AppContext
import com.sollenex.android.commonui.R
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.theme2.DisplayUtils
import java.lang.ref.WeakReference

object SNBNoticeManager {
    /**
     * Root of the added notice window. It is set only after addView succeeds and cleared by
     * dismiss(true); animateToast and dismiss both treat null as no notice.
     */
    private var contentView: WeakReference<View>? = null
    private var activityRef: WeakReference<Activity?>? = null
    /**
     * Handler shared by the delayed show, the hide delay and dismissal.
     * removeCallbacksAndMessages(null) on it cancels all of them at once.
     */
    private var handler = Handler(Looper.getMainLooper())
    private var windowManager: WindowManager =
        AppContext.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Milliseconds the notice stays fully shown between enter and exit. Each show overwrites it,
     * so a pending hide uses the latest value.
     */
    private var duration: Long = 1200

    @Retention(AnnotationRetention.SOURCE)
    private annotation class ITypeNotice

    fun showToast(activity: Activity?, @ITypeNotice type: Int, message: String?) {
        showToast(activity, type, message, 1200)
    }

    /**
     * With a null activity the message is null, but the main overload returns at its isAlive check
     * anyway.
     */
    fun showToast(activity: Activity?, @ITypeNotice type: Int, @StringRes resId: Int) {
        showToast(
            activity,
            type,
            if (activity != null) activity.getString(resId) else null,
            1200)
    }

    fun showToast(
        activity: Activity?, @ITypeNotice type: Int, message: String?,
        duration: Long
    ) {
        if (!isAlive(activity)) return
        // Removes any visible notice immediately and, by clearing the handler, cancels a pending
        // show or hide, so rapid calls leave only the last notice.
        dismiss(true)
        // The activity is checked again inside the delayed block because it may have started
        // finishing during the 100 ms wait.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (!isAlive(activity)) return
                SNBNoticeManager.duration = duration
                activityRef = WeakReference(activity)
                val layout = LayoutInflater.from(activity).inflate(
                    R.layout.common_toast_layout,
                    null)
                // The decor view's token ties the new window to this activity, which the
                // attached-dialog window type set in buildLayoutParams relies on.
                val windowToken = activity!!.window.decorView.windowToken
                val mParams = buildLayoutParams(windowToken)
                val progressView = layout.findViewById<View>(R.id.toast_progress)!!
                val imageView = layout.findViewById<ImageView>(R.id.toast_iv)!!
                val messageView = layout.findViewById<TextView>(R.id.toast_tv)!!
                val layoutView =
                    layout.findViewById<CardView>(R.id.toast_layout)!!
                messageView.text = message
                // 1: text, 2: loading, 3: success, 4: error
                when (type) {
                    1 -> {
                        progressView.setVisibility(View.GONE)
                        imageView.setVisibility(View.GONE)
                        layoutView.setBackgroundResource(R.drawable.bg_blue_corner_100dp)
                    }
                    2 -> {
                        progressView.setVisibility(View.VISIBLE)
                        imageView.setVisibility(View.GONE)
                        layoutView.setBackgroundResource(R.drawable.bg_blue_corner_100dp)
                    }
                    3 -> {
                        progressView.setVisibility(View.GONE)
                        imageView.setVisibility(View.VISIBLE)
                        imageView.setImageResource(R.drawable.common_toast_positive)
                        layoutView.setBackgroundResource(R.drawable.bg_blue_corner_100dp)
                    }
                    // Only type 4 uses the red background, and any unknown type keeps the inflated
                    // layout's defaults.
                    4 -> {
                        progressView.setVisibility(View.GONE)
                        imageView.setVisibility(View.VISIBLE)
                        imageView.setImageResource(R.drawable.common_toast_negative)
                        layoutView.setBackgroundResource(R.drawable.bg_red_corner_100dp)
                    }
                    else -> {}
                }

                var layoutColor = 0
                var progressColor = 0
                // In night mode layoutColor stays 0, which as an ARGB value is fully transparent.
                // Otherwise type 4 gets red and every other type blue, applied after the
                // background drawables above.
                if (ThemeManager.getInstance().isNightModeLegacy(activity)) {
                    progressColor = Color.parseColor("#4D000000")
                } else {
                    if (type == 4) {
                        layoutColor = Color.parseColor("#F54346")
                        progressColor = Color.parseColor("#80F54346")
                    } else {
                        layoutColor = Color.parseColor("#3B7EEE")
                        progressColor = Color.parseColor("#80077DF6")
                    }
                }
                layoutView.setCardBackgroundColor(layoutColor)

                // Entry waits for the first pre-draw so the window is laid out before sliding. The
                // listener removes itself so later redraws do not restart the animation.
                layout.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        layout.viewTreeObserver.removeOnPreDrawListener(this)
                        animateToast(true)
                        return true
                    }
                })
                // contentView is assigned right after addView, before the pre-draw of a later
                // frame, so animateToast finds it set. If addView throws, contentView stays null
                // and nothing animates.
                try {
                    windowManager.addView(layout, mParams)
                    contentView = WeakReference(layout)
                } catch (ignore: Exception) {
                }
            }
        }, 100)
    }

    /**
     * The window fills the screen and is neither focusable nor touchable, so input reaches the
     * activity underneath, and FLAG_LAYOUT_NO_LIMITS lets it extend beyond the screen limits.
     */
    private fun buildLayoutParams(token: IBinder): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.token = token
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    /**
     * With true the window is removed at once after cancelling its animator. With false the exit
     * animation starts, and its end calls back here with true.
     */
    fun dismiss(animator: Boolean) {
        // Pending show and hide runnables are cancelled first, even when there is no view to
        // remove.
        handler.removeCallbacksAndMessages(null)
        if (contentView == null) return
        val content = contentView!!.get() ?: return
        // The view is left alone unless a toast view is still referenced and currently shown.
        if (!content.isShown) return
        if (animator) {
            val running = content.tag as ValueAnimator?
            running?.removeAllListeners()
            running?.cancel()
            windowManager.removeViewImmediate(content)
        } else {
            animateToast(false)
            return
        }
        // Reached only on the immediate path. The animated path returns earlier and clears the
        // reference when its exit finishes.
        contentView!!.clear()
        contentView = null
    }

    private fun isAlive(activity: Activity?): Boolean {
        if (activity == null) return false
        return !activity.isFinishing
    }

    /**
     * Slides the card between -60 dp and 0 while fading the whole window. For example, at density
     * 2 an entry goes from -120 px to 0 with alpha rising from 0 to 1 over 600 ms.
     */
    private fun animateToast(enter: Boolean) {
        if (contentView == null) return
        val content = contentView!!.get() ?: return
        // Drops a pending hide so an older delayed call does not interrupt the animation started
        // here.
        handler.removeCallbacksAndMessages(null)
        val animator = contentView?.get()?.tag as ValueAnimator?
        animator?.cancel()
        val start = if (enter) -DisplayUtils.dipToPxFloat(60f) else 0f
        val end = if (enter) 0f else -DisplayUtils.dipToPxFloat(60f)
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        // The view's tag holds the current animator so dismiss and later calls can cancel it.
        contentView?.get()?.tag = valueAnimator
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            // Snaps the card to the final offset. An entry then schedules the hide after duration,
            // and an exit removes the window.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val targetView = contentView?.get()
                if (targetView != null) {
                    targetView.findViewById<View>(R.id.toast_layout)!!
                        .translationY = end
                }
                if (enter) {
                    handler.postDelayed(hideRunnable, duration)
                } else {
                    dismiss(true)
                }
            }
        })
        valueAnimator.addUpdateListener { animation: ValueAnimator ->
            val progress = animation.getAnimatedValue() as Float
            val targetView = contentView?.get()
            if (targetView != null) {
                targetView.findViewById<View>(R.id.toast_layout)!!
                    .translationY = progress
                if (enter) {
                    // Alpha follows the interpolated fraction, so the fade keeps pace with the
                    // decelerating slide.
                    targetView.alpha = animation.animatedFraction
                } else {
                    targetView.alpha = 1 - animation.animatedFraction
                }
            }
        }
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.duration = 600
        valueAnimator.start()
    }

    /**
     * Exit trigger, posted when the entry ends and discarded whenever the handler is cleared.
     */
    private val hideRunnable = Runnable { animateToast(false) }
}
