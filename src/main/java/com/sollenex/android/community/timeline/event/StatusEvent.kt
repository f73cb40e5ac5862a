/*
 * Single-Status wrapper without value equality, so instances compare by reference.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

class StatusEvent constructor(val status: Status)
