/*
 * A single object that sends each log call to the loggers taken from LogOptions, in the order they
 * were added. init replaces the whole list and copies the global flag into every logger before
 * calling its init. Calls made before init reach an empty list and are dropped. The shorter error
 * overloads and the aliases all lead to debug or to the three error methods with fatal set to
 * false. Several fields and getInstance return this same object, so callers can reach it under
 * different names.
 */
package com.rensara.framework.log.debug

import android.content.Context

object LogManager {
    /** The names callers reach this logger by. */
    @JvmField
    val instance: LogManager = this

    @JvmField
    val logger: LogManager = this

    @JvmField
    val Companion: LogManager = this

    @JvmStatic
    fun getInstance(): LogManager = this

    /**
     * Only init reads this flag, copying it into each logger; nothing else checks it.
     */
    private var enabled: Boolean = false
    private val loggers = mutableListOf<Logger>()

    fun init(context: Context, options: LogOptions) {
        enabled = options.isEnabled
        loggers.clear()
        loggers.addAll(options.loggers)
        // If one logger's init throws, that logger is disabled and the others are still initialised.
        loggers.onEach {
            try {
                it.isEnabled = enabled
                it.init(context, options.params)
            } catch (ignore: Throwable) {
                // A logger whose init throws stays in the list but disabled, and the exception is
                // swallowed.
                it.isEnabled = false
            }
        }
    }

    /**
     * Returns the first logger whose id matches, or null. The cast is unchecked, so asking for the
     * wrong type fails only where the result is used as T.
     */
    fun <T : Logger> getLogger(loggerID: String): T? {
        @Suppress("UNCHECKED_CAST")
        return loggers.firstOrNull { it.loggerId == loggerID } as T?
    }

    fun info(msg: String?) {
        loggers.onEach { it.info(msg) }
    }

    fun verbose(msg: String?) {
        loggers.onEach { it.verbose(msg) }
    }

    fun debug(msg: String?) {
        loggers.onEach { it.debug(msg) }
    }

    fun warn(msg: String?) {
        loggers.onEach { it.warn(msg) }
    }

    fun error(msg: String?, fatal: Boolean) {
        loggers.onEach { it.error(msg, fatal) }
    }

    fun error(e: Throwable?, fatal: Boolean) {
        loggers.onEach { it.error(e, fatal) }
    }

    fun error(msg: String?, e: Throwable?, fatal: Boolean) {
        loggers.onEach { it.error(msg, e, fatal) }
    }

    /**
     * fatal is false for this overload and for every alias below that reaches it.
     */
    fun error(msg: String?) {
        error(msg, false)
    }

    fun error(e: Throwable?) {
        error(e, false)
    }

    fun error(msg: String?, e: Throwable?) {
        error(msg, e, false)
    }

    fun d(msg: String?) {
        debug(msg)
    }

    fun e(e: Throwable?) {
        error(e)
    }

    fun e(msg: String?, e: Throwable?) {
        error(msg, e)
    }

    fun exception(e: Throwable?) {
        error(e)
    }

    fun failure(msg: String?) {
        error(msg)
    }

    fun printStackTrace(e: Throwable?) {
        error(e)
    }

    fun logError(e: Throwable?) {
        error(e)
    }

    fun report(e: Throwable?) {
        error(e)
    }
}
