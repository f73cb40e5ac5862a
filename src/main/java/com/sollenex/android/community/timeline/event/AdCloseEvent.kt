/*
 * Data holder pairing a Status with an Int position, compared by value.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

data class AdCloseEvent constructor(val status: Status, val position: Int)
