/*
 * Xiaomi push handler that mirrors the Huawei one for tokens and errors, and also reacts to SDK
 * command results and to message arrival and clicks. Arrivals are only reported as tracking
 * events, while a click hands the message content to PushDispatcher, which opens the target
 * screen.
 */
package com.sollenex.android.base.push

import android.content.Context
import com.rensara.framework.log.debug.LogManager
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.sollenex.android.push.PushHelper
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.push.xiaomi.AbstractMiPushChannel

class MiPushReceiver : AbstractMiPushChannel() {
    override fun onToken(token: String) {
        PushManager.uploadToken(token)
    }

    override fun onError(errorCode: Long, message: String) {
        PushManager.reportPushError(errorCode, message)
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        val command = message.command
        val arguments = message.commandArguments
        // The first command argument, or null when the SDK gives no arguments; only used in the
        // debug logs below.
        val parameter = if (arguments != null && arguments.size > 0) arguments[0] else null
        if ("register" == command) {
            // A result code of 0 marks success; failed registrations are silently ignored.
            if (message.resultCode == 0L) {
                LogManager.debug("onCommandResult() token = $parameter")
                val session = SNBAccountManager.getInstance()
                val tokenTime = session.tokenTime
                // Passes the account session's token time to PushHelper together with the
                // application context.
                PushHelper.getInstance().sendPush(context.applicationContext, tokenTime)
            }
        } else if ("set-account" == command) {
            if (message.resultCode == 0L) {
                LogManager.debug("onCommandResult() account = $parameter")
            }
        }
    }

    override fun onRegisterResult(context: Context?, message: MiPushCommandMessage?) {
    }

    override fun onPassThroughMessage(context: Context?, message: MiPushMessage) {
    }

    override fun onMessageArrived(context: Context?, message: MiPushMessage?) {
        if (message == null) return
        // Event type 15 marks a received message; a click is reported as type 9 by
        // PushDispatcher.dispatch.
        PushDispatcher.logPushEvent(message.content, 15)
    }

    override fun onMessageClicked(context: Context?, message: MiPushMessage?) {
        // Both must be present, since dispatch needs a context to start activities and the content
        // to find a URL.
        if (context == null) return
        if (message == null) return
        PushDispatcher.dispatch(context, message.content)
    }
}
