/*
 * Pairs a Status with a public Int position, without data-class value equality.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

class StatusPositionEvent constructor(val status: Status, val position: Int)
