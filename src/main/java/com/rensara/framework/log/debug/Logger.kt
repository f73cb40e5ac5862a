/*
 * Base for log outputs. LogManager sets isEnabled, calls init, then passes on every message;
 * loggerId identifies each one and LogOptions keeps it unique.
 */
package com.rensara.framework.log.debug

import android.content.Context

abstract class Logger {

    var isEnabled: Boolean = false

    abstract val loggerId: String

    abstract fun init(context: Context, params: Map<String, Any>?)

    abstract fun info(msg: String?)

    abstract fun verbose(msg: String?)

    abstract fun debug(msg: String?)

    abstract fun warn(msg: String?)

    abstract fun error(msg: String?, fatal: Boolean)

    abstract fun error(e: Throwable?, fatal: Boolean)

    abstract fun error(msg: String?, e: Throwable?, fatal: Boolean)
}
