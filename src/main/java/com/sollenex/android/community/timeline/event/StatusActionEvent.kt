/*
 * Pairs a Status with an action string; its companion object is empty.
 */
package com.sollenex.android.community.timeline.event

import com.sollenex.android.community.model.Status

class StatusActionEvent constructor(val status: Status, val action: String) {

    companion object
}
