/*
 * Carries a single read-only boolean flag, toRefresh, which is set at construction.
 */
package com.sollenex.android.community.home.event

class RefreshEvent(val toRefresh: Boolean)
