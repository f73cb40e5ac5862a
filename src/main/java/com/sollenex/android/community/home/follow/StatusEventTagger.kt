/*
 * Adds a "type" property to each exposure event: "2" when isLegalUserVisible is set (even for
 * private statuses), otherwise "1" for private, otherwise "0".
 */
package com.sollenex.android.community.home.follow

import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.event.TrackEvent

internal class StatusEventTagger : ExposureTracker.ExposureListener {
    override fun onExposed(event: TrackEvent, status: Status) {
        val isPrivate = status.isPrivate
        val type = when {
            status.isLegalUserVisible -> "2"
            isPrivate -> "1"
            else -> "0"
        }
        event.addProperty("type", type)
    }
}
