/*
 * Data holder of Status and position; the private position still affects equality.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

data class AdShowEvent constructor(val status: Status, private val position: Int)
