/*
 * Single-Status wrapper, structurally the same as StatusEvent and StatusDataEvent.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

class StatusItemEvent constructor(val status: Status)
