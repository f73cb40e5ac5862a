package com.rensara.framework.log.debug

import android.content.Context
import android.util.Log

class AndroidLogger : Logger() {

    companion object {
        /**
         * Used for duplicate checks in LogOptions and for lookup in LogManager.getLogger.
         */
        const val LOG_ID = "info"
    }

    override fun init(context: Context, params: Map<String, Any>?) {

    }

    override val loggerId: String
        get() = LOG_ID

    override fun info(msg: String?) {
        if (isEnabled) Log.i(callerClassName(), "(${callerLocation()}) - $msg")
    }

    override fun verbose(msg: String?) {
        if (isEnabled) Log.v(callerClassName(), "(${callerLocation()}) - $msg")
    }

    override fun debug(msg: String?) {
        if (isEnabled) Log.d(callerClassName(), "(${callerLocation()}) - $msg")
    }

    override fun warn(msg: String?) {
        if (isEnabled) Log.w(callerClassName(), "(${callerLocation()}) - $msg")
    }

    override fun error(msg: String?, fatal: Boolean) {
        if (isEnabled) Log.e(callerClassName(), "(${callerLocation()}) - $msg")
    }

    /**
     * fatal is ignored, so every error is written at the same level.
     */
    override fun error(e: Throwable?, fatal: Boolean) {
        if (isEnabled) Log.e(callerClassName(), "(${callerLocation()}) - error", e)
    }

    override fun error(msg: String?, e: Throwable?, fatal: Boolean) {
        if (isEnabled) Log.e(callerClassName(), "(${callerLocation()}) - $msg", e)
    }

    private fun callerClassName(): String {
        // Frame 0 is this method, 1 the logging method, 2 the LogManager method, and 3 its caller.
        // onEach is inline and adds no frame. Calls through the shorter LogManager.error overloads
        // add a frame, so 3 is then LogManager itself.
        val traceElement = Throwable().stackTrace[3]
        return traceElement.className
    }

    private fun callerLocation(): String {
        val traceElement = Throwable().stackTrace[3]
        return "${traceElement.fileName}:${traceElement.lineNumber}"
    }


}
