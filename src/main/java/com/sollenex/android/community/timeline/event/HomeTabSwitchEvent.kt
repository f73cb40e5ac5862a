/*
 * Data holder for an Int tab index, equal when the indexes match.
 */
package com.sollenex.android.community.timeline.event

data class HomeTabSwitchEvent(val index: Int)
