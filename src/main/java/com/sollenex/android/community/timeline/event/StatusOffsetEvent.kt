/*
 * Pairs a Status with a Float offset, both readable by callers.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

class StatusOffsetEvent constructor(val status: Status, val offset: Float)
