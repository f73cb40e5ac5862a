/*
 * A chaining builder holding the global flag, the params handed to each logger's init, and loggers
 * with unique ids.
 */
package com.rensara.framework.log.debug

import com.rensara.framework.utils.ext.anyMatch

class LogOptions {

    var isEnabled: Boolean = false
        private set
    var params: Map<String, Any>? = null
        private set
    val loggers = mutableListOf<Logger>()

    fun setEnabled(enabled: Boolean): LogOptions {
        isEnabled = enabled
        return this
    }

    fun setParams(params: Map<String, Any>): LogOptions {
        this.params = params
        return this
    }

    fun addLogger(crashLogger: Logger): LogOptions {
        // A logger whose id is already present is ignored, so the first one added wins.
        if (!loggers.anyMatch { crashLogger.loggerId == it.loggerId })
            loggers.add(crashLogger)
        return this
    }

}
