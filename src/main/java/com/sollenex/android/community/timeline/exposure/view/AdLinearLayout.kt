/*
 * Feeds this LinearLayout's attach, focus, visibility and pre-draw signals into a private
 * ExposureController so the bound item is reported when it comes on screen. Calling onExposure
 * picks the tracker type and binds data; attach then adds a pre-draw listener that checks
 * visibility every frame, detach removes it and ends the exposure, window focus enables or
 * disables reporting, and aggregated visibility marks the tracker active or inactive.
 */
package com.sollenex.android.community.timeline.exposure.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.sollenex.android.community.timeline.exposure.Exposable

/**
 * ## AdLinearLayout
 * 支持曝光上报的`LinearLayout`
 *
 * ### Usage
 *
 * 作为需要曝光上报时的容器布局使用
 *
 * @see ExposureController
 * @see Exposable
 */
class AdLinearLayout : LinearLayout, View.OnAttachStateChangeListener,
    ViewTreeObserver.OnPreDrawListener, ExposureCallback {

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
        // Paired with the removal on detach, so frames after detach run no visibility checks.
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
            // The controller's getLocalVisibleRect call tells whether any part of this view is on
            // screen; returning true lets the frame draw.
            controller!!.updateVisibility(this)
        }
        return true
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (controller != null) {
            controller!!.setActive(isVisible)
        }
    }

    companion object
}
