/*
 * Reports a comment's exposure by posting a CommentPositionEvent on the default EventBus when the
 * tracker turns visible with Comment data bound at position 0 or above.
 */
package com.sollenex.android.community.timeline.exposure.tracker

import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.timeline.event.CommentPositionEvent
import org.greenrobot.eventbus.EventBus

class CommentExposure : ExposureTracker() {
    override fun reportExposure(visible: Boolean) {
        isVisible = visible
        if (isVisible && data != null && data is Comment && position > -1) {
            EventBus.getDefault().post(CommentPositionEvent(data as Comment, position))
        }
    }

    override val type: Int get() = 2

    companion object
}
