/*
 * Sits between a host layout and one ExposureTracker, creating the tracker lazily from a type code
 * and forwarding attach, enable, active and visibility calls to it. It keeps its own attached and
 * enabled flags so a tracker created after those events still starts in the host's current state.
 */
package com.sollenex.android.community.timeline.exposure.view

import android.graphics.Rect
import android.view.View
import com.sollenex.android.community.timeline.exposure.Exposable
import com.sollenex.android.community.timeline.exposure.tracker.CommentExposure
import com.sollenex.android.community.timeline.exposure.tracker.EditorialExposure
import com.sollenex.android.community.timeline.exposure.tracker.ExposureTracker
import com.sollenex.android.community.timeline.exposure.tracker.SearchBannerExposure
import com.sollenex.android.community.timeline.exposure.tracker.StatusExposure

class ExposureController {
    /**
     * 当前类型对应的曝光上报器
     */
    private var tracker: ExposureTracker? = null
    private var attached = false
    /**
     * Reused across frames, so each visibility check fills the same Rect without allocating.
     */
    private val visibleRect = Rect()
    private var enabled = true

    fun onAttach() {
        attached = true
        if (tracker != null) {
            tracker!!.onAttach()
        }
    }

    fun onDetach() {
        attached = false
        if (tracker != null) {
            tracker!!.onDetach()
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Calls made before the first setExposure only update the stored flag because there is no tracker yet.
        if (tracker != null) {
            tracker!!.setEnabled(enabled)
        }
    }

    fun updateVisibility(v: View) {
        if (tracker != null) {
            tracker!!.checkVisibility(v.getLocalVisibleRect(visibleRect))
        }
    }

    fun setActive(active: Boolean) {
        if (tracker != null) {
            tracker!!.setActive(active)
        }
    }

    /**
     * 设置并绑定曝光上报控制器、类型、页面位置、数据
     */
    fun setExposure(type: Int, data: Exposable, position: Int) {
        // A tracker is kept while the type stays the same; for example, two setExposure(1, ...)
        // calls share one StatusExposure whose isVisible carries over, so the second bind does not
        // report while the view stays on screen.
        if (tracker == null || tracker!!.type != type) {
            // 类型值与各曝光上报器的 type 一致
            val created: ExposureTracker? = when (type) {
                1 -> StatusExposure()
                2 -> CommentExposure()
                3 -> EditorialExposure()
                4 -> SearchBannerExposure()
                else -> null
            }
            // An unknown type creates nothing, leaving any earlier tracker in place to receive the
            // bind below.
            if (created != null) {
                tracker = created
                if (attached) {
                    created.onAttach()
                }
                created.setEnabled(enabled)
            }
        }
        tracker?.bind(data, position)
    }
}
