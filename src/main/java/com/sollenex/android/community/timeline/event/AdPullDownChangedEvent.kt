/*
 * Data holder for a nullable page string, equal when the pages match.
 */
package com.sollenex.android.community.timeline.event

data class AdPullDownChangedEvent(val page: String?)
