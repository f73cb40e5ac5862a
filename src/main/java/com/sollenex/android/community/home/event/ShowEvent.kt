/*
 * Holds no state of its own; instances differ from other events only by type.
 */
package com.sollenex.android.community.home.event

class ShowEvent
