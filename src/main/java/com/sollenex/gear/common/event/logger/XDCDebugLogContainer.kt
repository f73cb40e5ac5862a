/*
 * Holds a log level and the text that DebugLogUploader appends to its file.
 */
package com.sollenex.gear.common.event.logger

data class XDCDebugLogContainer(val level: String, val data: String)
