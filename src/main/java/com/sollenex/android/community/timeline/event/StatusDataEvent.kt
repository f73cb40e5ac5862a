/*
 * Wraps a single Status; as a plain class it compares by identity.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

class StatusDataEvent constructor(val status: Status)
