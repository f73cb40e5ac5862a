/*
 * Gives a RelativeLayout the same exposure wiring as AdLinearLayout: each instance owns an
 * ExposureController and forwards lifecycle events to it, so the controller's tracker reports the
 * bound item once per on-screen stretch.
 */
package com.sollenex.android.community.timeline.exposure.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import com.sollenex.android.community.timeline.exposure.Exposable

class AdRelativeLayout : RelativeLayout, View.OnAttachStateChangeListener,
    ViewTreeObserver.OnPreDrawListener, ExposureCallback {
    /**
     * Set in all three constructors, so it is non-null for the view's whole life.
     */
    private var controller: ExposureController? = null

    constructor(context: Context?) : super(context) {
        controller = ExposureController()
        addOnAttachStateChangeListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        controller = ExposureController()
        addOnAttachStateChangeListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        controller = ExposureController()
        addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {
        if (controller != null) {
            controller!!.onAttach()
        }
        // The pre-draw hook is what turns scrolling into visibility checks; it exists only between
        // attach and detach.
        viewTreeObserver.addOnPreDrawListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        if (controller != null) {
            controller!!.onDetach()
        }
        viewTreeObserver.removeOnPreDrawListener(this)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (controller != null) {
            // Losing window focus disables the tracker and ends any exposure; regaining it
            // re-enables, so the next frame's check can report again.
            controller!!.setEnabled(hasWindowFocus)
        }
    }

    override fun onExposure(type: Int, data: Exposable, position: Int) {
        if (controller != null) {
            controller!!.setExposure(type, data, position)
        }
    }

    override fun onPreDraw(): Boolean {
        if (controller != null) {
            controller!!.updateVisibility(this)
        }
        return true
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (controller != null) {
            // Hiding this view or an ancestor deactivates the tracker and ends the exposure;
            // showing it again reactivates without reporting until the next frame's check.
            controller!!.setActive(isVisible)
        }
    }
}
