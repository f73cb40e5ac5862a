/*
 * Forwards app errors to the CrashReport SDK. init builds a UserStrategy that carries the channel,
 * the optional version and a crash callback, and then starts reporting. Only the three error
 * overloads report anything, and only when throwUp is true; debug, info, warn and verbose discard
 * their messages. crashCallback is read when a crash is handled, so it can be set before or after
 * init.
 */
package com.sollenex.gear.common.event.logger

import android.content.Context
import com.rensara.framework.log.debug.Logger
import com.tencent.bugly.crashreport.CrashReport

class BuglyLogger(private val appId: String, private val channel: String, private val appVersion: String?) : Logger() {
    /**
     * When null, crash handling falls back to the base callback's result.
     */
    var crashCallback: CrashInfoProvider? = null

    interface CrashInfoProvider {
        fun provideCrashInfo(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): Map<String, String>
    }

    override fun init(context: Context, configuration: Map<String, Any>?) {
        val strategy = CrashReport.UserStrategy(context)
        strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
            override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): Map<String, String> {
                // The elvis fallback means that a missing provider defers to the base
                // CrashHandleCallback instead of returning nothing.
                return crashCallback?.provideCrashInfo(crashType, errorType, errorMessage, errorStack)
                        ?: super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack)
            }
        })
        strategy.setAppChannel(channel)
        // A null version leaves the strategy's version unset.
        if (appVersion != null) {
            strategy.setAppVersion(appVersion)
        }
        // isEnabled drives both the debug flag passed to initCrashReport and the
        // development-device mark.
        CrashReport.initCrashReport(context, appId, isEnabled, strategy)
        CrashReport.setIsDevelopmentDevice(context, isEnabled)
    }

    override fun debug(message: String?) {
    }

    override fun info(message: String?) {
    }

    override fun warn(message: String?) {
    }

    override fun verbose(message: String?) {
    }

    override fun error(message: String?, throwUp: Boolean) {
        // The message-only overload wraps the text in an UnknownError, because the SDK posts a
        // throwable rather than a string.
        if (throwUp) CrashReport.postCatchedException(UnknownError(message))
    }

    override fun error(message: String?, throwable: Throwable?, throwUp: Boolean) {
        // The message is dropped; only the throwable is posted.
        if (throwUp) CrashReport.postCatchedException(throwable)
    }

    override fun error(throwable: Throwable?, throwUp: Boolean) {
        if (throwUp) CrashReport.postCatchedException(throwable)
    }

    fun setUserId(userID: String) {
        CrashReport.setUserId(userID)
    }

    override val loggerId: String
        get() = "bugly"

    fun triggerTestCrash() {
        CrashReport.testJavaCrash()
    }

    companion object {
    }
}
