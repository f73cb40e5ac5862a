package com.sollenex.gear.util

/**
 * A time in milliseconds written in the given SimpleDateFormat pattern ("HH:mm"), as
 * DateUtil.format writes it.
 */
fun Long.toString(pattern: String): String = DateUtil.format(this, pattern)
