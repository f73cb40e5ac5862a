/*
 * Wraps a single Throwable in a read-only property that is set at construction.
 */
package com.sollenex.android.community.home.event

class ErrorEvent(val e: Throwable)
