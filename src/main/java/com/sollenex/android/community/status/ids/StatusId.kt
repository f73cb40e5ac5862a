/*
 * Wraps a Long status id in a type of its own.
 */
package com.sollenex.android.community.status.ids

class StatusId(val statusId: Long) {
}
