/*
 * Holds one integer position in a read-only property that is fixed at construction.
 */
package com.sollenex.android.community.home.event

class PositionEvent(val position: Int)
