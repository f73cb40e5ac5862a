/*
 * Turns strings into a Uri, null when blank or unparsable, and into a Calendar from date text with
 * an optional zone offset.
 */
package com.rensara.framework.utils.ext

import android.net.Uri
import com.rensara.framework.log.debug.LogManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun parseUri(uri: String?): Uri? {
    if (uri == null || uri.isBlank()) {
        return null
    }
    try {
        return Uri.parse(uri)
    } catch (ex: Exception) {
        LogManager.instance.error(ex)
    }
    return null
}

fun String.toCalendar(): Calendar {

    var gmt = ""
    // The length decides where the offset sits, and that part is cut out: "Mon Jan 12 15:04:05 +08
    // 2006" (28 chars) yields offset "+08" and text "Mon Jan 12 15:04:05 2006"; any other length
    // keeps the whole text.
    val dateStr = if (this.length == 30) {
        gmt = this.substring(20, 25)
        this.substring(0, 20) + this.substring(25)
    } else if (this.length == 34) {
        gmt = this.substring(23, 29)
        this.substring(0, 20) + this.substring(29)
    } else if (this.length == 33) {
        gmt = this.substring(23, 28)
        this.substring(0, 20) + this.substring(28)
    } else if (this.length == 28) {
        gmt = this.substring(20, 23)
        this.substring(0, 20) + this.substring(23)
    } else {
        this
    }

    val date: Date = SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH).apply { if (gmt.isNotEmpty()) timeZone = TimeZone.getTimeZone("GMT$gmt") }.parse(dateStr)
    val calendar = Calendar.getInstance()
    calendar.time = date
    // Without an offset, parsing uses the default zone but the calendar's zone becomes plain GMT.
    calendar.timeZone = TimeZone.getTimeZone("GMT$gmt")
    return calendar
}
