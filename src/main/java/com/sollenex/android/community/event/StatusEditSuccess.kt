/*
 * Event payload wrapping one Status, with data-class equality on it.
 */
package com.sollenex.android.community.event

import com.sollenex.android.community.model.Status

data class StatusEditSuccess(val status: Status)
