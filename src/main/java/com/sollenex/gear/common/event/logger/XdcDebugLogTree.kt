/*
 * Turns info, warn and error calls into XDCDebugLogModel records sent to a LogServiceClient; debug
 * and verbose produce nothing. Each method captures caller location and thread name on the calling
 * thread, then builds the record on the io worker. The client exists only after init.
 */
package com.sollenex.gear.common.event.logger

import android.content.Context
import com.rensara.framework.log.debug.Logger
import com.rensara.framework.storage.Storage
import com.rensara.framework.utils.ext.FileUtils
import com.sollenex.android.foundation.util.AppSchedulers
import com.sollenex.gear.common.base.CacheManager
import com.sollenex.gear.common.event.LogServiceClient
import rx.functions.Action0

class XdcDebugLogTree : Logger() {
    private var logger: LogServiceClient? = null

    //调用日志方法的代码位置
    private val callerLocation: String
        get() {
            // Index 0 is this getter and 1 the logging override, so index 3 is two frames above
            // that override; the value is only right when read directly inside an override, as
            // every method here does.
            val stackTrace = Throwable().stackTrace
            val caller = stackTrace[3]
            return caller.className + "." + caller.methodName + ":" + caller.lineNumber
        }

    override val loggerId: String
        get() = "xdc_debug"

    public override fun init(context: Context, options: Map<String, Any>?) {
        this.logger = LogServiceClient()
    }

    override fun debug(message: String?) {

    }

    override fun info(message: String?) {
        // Read before scheduling, because on the io worker both would describe the worker rather
        // than the caller.
        val location = callerLocation
        val threadName = Thread.currentThread().name
        AppSchedulers.ioWorker.schedule(object : Action0 {
            override fun call() {
                val log = XDCDebugLogModel("I")
                log.info = location
                log.thread = threadName
                log.msg = message
                // Null until init has run, in which case the record is dropped.
                logger?.log(log)

            }
        })
    }

    override fun verbose(message: String?) {

    }

    override fun warn(message: String?) {
        val location = callerLocation
        val threadName = Thread.currentThread().name
        AppSchedulers.ioWorker.schedule(object : Action0 {
            override fun call() {
                val log = XDCDebugLogModel("W")
                log.info = location
                log.thread = threadName
                log.msg = message
                logger?.log(log)
            }
        })
    }

    override fun error(message: String?, isFromDebugLogger: Boolean) {
        val location = callerLocation
        val threadName = Thread.currentThread().name

        AppSchedulers.ioWorker.schedule(object : Action0 {
            override fun call() {
                val log = XDCDebugLogModel("E")
                log.info = location
                log.thread = threadName
                log.msg = message
                logger?.log(log)
            }
        })
    }

    override fun error(message: String?, throwable: Throwable?, isFromDebugLogger: Boolean) {
        val location = callerLocation
        val threadName = Thread.currentThread().name
        AppSchedulers.ioWorker.schedule(object : Action0 {
            override fun call() {
                val log = XDCDebugLogModel("E")
                log.info = location
                log.thread = threadName
                // Example: an IOException with message disk gives "java.io.IOException -> disk"; a
                // null throwable gives "null -> disk", since Kotlin concatenates null as text.
                log.msg = throwable?.javaClass?.getName() + " -> " + message
                log.error = throwable?.javaClass?.getName()
                logger?.log(log)
            }
        })
    }

    override fun error(throwable: Throwable?, isFromDebugLogger: Boolean) {
        val location = callerLocation
        val threadName = Thread.currentThread().name
        AppSchedulers.ioWorker.schedule(object : Action0 {
            override fun call() {
                val log = XDCDebugLogModel("E")
                log.info = location
                log.thread = threadName
                // Only the exception's class name is recorded, not its message or stack trace.
                log.error = throwable?.javaClass?.getName()
                logger?.log(log)
            }
        })
    }

    fun flush() {
        // Passes control code 1 to the client; does nothing before init.
        logger?.sendControl(1)
    }

    fun initLogDir() {
        // Deletes the debug log directory at CacheManager.debugLogPath together with its contents.
        FileUtils.deleteRecursively(Storage.fileOf(CacheManager.debugLogPath))
    }
}
