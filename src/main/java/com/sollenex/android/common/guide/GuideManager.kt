/*
 * Shows one guide bubble at a time over an activity's content view and hides it after five seconds
 * or, optionally, on tap. A single GuideBubbleView is created on first use and reused for every
 * later show. Each show detaches it from any previous parent and re-adds it with layout params
 * chosen by the same type numbers the bubble uses for its arrow. The showing flag and the pending
 * hide timer are shared by all callers, because this is one process-wide object.
 */
package com.sollenex.android.common.guide

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.functions.Action0

object GuideManager {
    /**
     * Reassigned on every attach to the current activity's content view. hide only touches it once
     * a bubble exists, so it is never read before being set.
     */
    private lateinit var rootView: ViewGroup
    private var bubbleView: GuideBubbleView? = null
    /**
     * Each show cancels the previous timer before scheduling a new one, so the five seconds
     * restart from the latest show.
     */
    private var hideSubscription: Subscription? = null
    private var showing = false

    fun isShowing(): Boolean {
        return showing
    }

    /**
     * The click listener is set only when hideByClicked is true. It is never cleared, so it stays
     * on the reused bubble for later shows.
     */
    fun show(activity: AppCompatActivity, leftMargin: Int, topMargin: Int,
             type: Int, message: String, arrowOffset: Int, hideByClicked: Boolean) {
        showAutoDismiss(activity, leftMargin, topMargin, type, message, arrowOffset)
        if (hideByClicked) {
            bubbleView?.setOnClickListener(DismissClickListener)
        }
    }

    fun showAutoDismiss(activity: AppCompatActivity, leftMargin: Int, topMargin: Int,
                        type: Int, message: String, arrowOffset: Int = 0) {
        // An empty message shows nothing and leaves the showing flag and timer unchanged.
        if (TextUtils.isEmpty(message)) {
            return
        }
        showing = true
        attachBubble(activity, leftMargin, topMargin, type, message, arrowOffset)
        hideSubscription?.unsubscribe()
        hideSubscription = RxSchedulers.mainWorker.schedule(HideBubbleAction, 5, TimeUnit.SECONDS)
    }

    fun hide() {
        if (bubbleView != null) {
            rootView.removeView(bubbleView)
        }
        // The flag is cleared even when no bubble was ever created.
        showing = false
    }

    private fun attachBubble(activity: AppCompatActivity, leftMargin: Int, topMargin: Int,
                             type: Int, message: String, arrowOffset: Int) {
        val decorViewGroup = activity.window.decorView
        // Reads the activity's android.R.id.content view, which is a FrameLayout in standard
        // Android windows, so FrameLayout params are used below.
        val contentView: View = decorViewGroup.findViewById<View>(android.R.id.content)!!
        rootView = contentView as ViewGroup
        if (bubbleView == null) {
            bubbleView = GuideBubbleView(activity)
        }
        bubbleView?.showBubble(type, message, arrowOffset)
        val bubbleParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // The bubble always sits 10 dp below the requested top margin.
        bubbleParams.topMargin = topMargin + DensityUtils.dpToPx(10f).toInt()
        // These cases mirror the arrow placement in GuideBubbleView: left-offset types use
        // leftMargin, right-aligned types 1 and 3 stick to the end and ignore leftMargin, and
        // centered types 4 and 5 are centered horizontally.
        when (type) {
            0, 2 -> bubbleParams.leftMargin = leftMargin
            3, 1 -> bubbleParams.gravity = Gravity.END
            4, 5 -> bubbleParams.gravity = Gravity.CENTER_HORIZONTAL
            else -> bubbleParams.leftMargin = leftMargin
        }
        // A view can have only one parent, so the bubble is detached from its current parent
        // before being re-added.
        (bubbleView?.parent as? ViewGroup)?.removeView(bubbleView)
        rootView.addView(bubbleView, bubbleParams)
    }

    private object DismissClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            hide()
        }
    }

    /**
     * Runs on the main worker when the five-second timer fires, so it can safely touch views.
     */
    private object HideBubbleAction : Action0 {
        override fun call() {
            hide()
        }
    }
}
