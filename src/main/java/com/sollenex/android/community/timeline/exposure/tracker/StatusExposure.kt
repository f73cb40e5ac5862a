/*
 * Reports a timeline status's exposure by posting an AdShowEvent with the Status and its position
 * on the default EventBus each time the tracker turns visible with Status data bound.
 */
package com.sollenex.android.community.timeline.exposure.tracker

import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.event.AdShowEvent
import org.greenrobot.eventbus.EventBus

class StatusExposure : ExposureTracker() {

    /**
     * 上报动态曝光
     */
    override fun reportExposure(visible: Boolean) {
        isVisible = visible
        if (isVisible && data != null && data is Status && position > -1) {
            EventBus.getDefault().post(AdShowEvent(data as Status, position))
        }
    }

    override val type: Int get() = 1

    companion object
}
