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
        // The caller is the first frame after the LogManager frames. Calls through the shorter
        // LogManager.error overloads add further LogManager frames, which are skipped.
        val traceElement = callerFrame()
        return traceElement.className
    }

    private fun callerLocation(): String {
        val traceElement = callerFrame()
        return "${traceElement.fileName}:${traceElement.lineNumber}"
    }

    // Frame 0 is this method, 1 callerClassName or callerLocation, 2 the logging method,
    // and 3 the LogManager method. onEach is inline and adds no frame.
    private fun callerFrame(): StackTraceElement {
        val trace = Throwable().stackTrace
        val managerClass = trace[3].className
        return trace.drop(4).firstOrNull { it.className != managerClass } ?: trace[3]
    }


}
