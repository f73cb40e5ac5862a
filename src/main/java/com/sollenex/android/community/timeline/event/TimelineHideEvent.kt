package com.sollenex.android.community.timeline.event

/**
 * Posted when the user asked not to see an item of the timeline again (timeline feedback): the
 * timeline item and the status it shows.
 */
data class TimelineHideEvent(val timelineId: Long, val statusId: Long)
