/*
 * Reports an editorial item's exposure by posting an EditorialEvent on the default EventBus when
 * the tracker turns visible with Editorial data bound; the position must be bound but is not sent.
 */
package com.sollenex.android.community.timeline.exposure.tracker

import com.sollenex.android.community.event.EditorialEvent
import com.sollenex.android.cube.model.Editorial
import org.greenrobot.eventbus.EventBus

/**
 * 编辑精选曝光监测器
 */
class EditorialExposure : ExposureTracker() {
    override fun reportExposure(visible: Boolean) {
        isVisible = visible
        if (isVisible && data != null && data is Editorial && position > -1) {
            EventBus.getDefault().post(EditorialEvent(data as Editorial))
        }
    }

    override val type: Int get() = 3

    companion object
}
