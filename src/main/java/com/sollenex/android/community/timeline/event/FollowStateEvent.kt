/*
 * Holds a symbol string, an Int follow state and a Long status id.
 */
package com.sollenex.android.community.timeline.event

class FollowStateEvent constructor(val symbol: String, val followState: Int, val statusId: Long)
