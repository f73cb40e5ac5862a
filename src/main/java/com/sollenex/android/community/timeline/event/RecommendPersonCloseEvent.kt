/*
 * Value-compared pair of a Status and its Int list position.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

data class RecommendPersonCloseEvent constructor(val status: Status, val position: Int)
