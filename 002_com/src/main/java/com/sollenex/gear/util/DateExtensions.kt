package com.sollenex.gear.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A time in milliseconds written in the given SimpleDateFormat pattern ("HH:mm"), in the default
 * time zone.
 */
fun Long.toString(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))
