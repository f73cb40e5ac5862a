/*
 * Carries no data; instances are told apart only by identity.
 */
package com.sollenex.android.community.timeline.event

class EmptyEvent
