/*
 * Receives Xiaomi push SDK broadcasts and forwards each one to the handler PushManager finds for
 * "x_mi", provided that handler implements MiPushListener. A successful register command stores
 * the first command argument as the token in PushStorage and passes it to onToken. This happens in
 * both the register-result and command-result callbacks, so if the SDK delivers both, the token is
 * saved and reported twice.
 */
package com.sollenex.gear.push.xiaomi

import android.content.Context
import androidx.annotation.Keep
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.longEquals
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.sollenex.gear.push.PushManager
import com.sollenex.gear.push.common.PushStorage

@Keep
class MiPushReceiver : PushMessageReceiver() {

    override fun onReceiveRegisterResult(context: Context?, commandMessage: MiPushCommandMessage?) {
        if ("register" == commandMessage?.command) {
            // A register counts as successful only when the result code is 0 and there is at least
            // one argument. The first argument is cast to String, and the cast throws if it holds
            // another type.
            if (commandMessage.resultCode.longEquals(0) && commandMessage.commandArguments.size > 0) {
                val token = commandMessage.commandArguments[0] as String
                PushStorage.saveMiToken(token)
                PushManager.findHandler("x_mi")?.onToken(token)
            }
        }
        // This runs even for failed or non-register commands, so the listener sees every result.
        // If findHandler returns null, the is-check fails and the call is skipped.
        PushManager.findHandler("x_mi").let {
            if (it is MiPushListener) {
                it.onRegisterResult(context, commandMessage)
            }
        }
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        LogManager.instance.debug("onNotificationMessageArrived() message = $message")
        PushManager.findHandler("x_mi").let {
            if (it is MiPushListener) {
                it.onMessageArrived(context, message)
            }
        }
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        LogManager.instance.debug("onNotificationMessageClicked() message = $message")
        PushManager.findHandler("x_mi").let {
            if (it is MiPushListener) {
                it.onMessageClicked(context, message)
            }
        }
    }

    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage) {
        LogManager.instance.debug("onReceivePassThroughMessage() message = $message")
        PushManager.findHandler("x_mi").let {
            if (it is MiPushListener) {
                it.onPassThroughMessage(context, message)
            }
        }
    }

    override fun onCommandResult(context: Context, commandMessage: MiPushCommandMessage) {
        when (commandMessage.command) {
            "register" -> {
                if (commandMessage.resultCode.longEquals(0) && commandMessage.commandArguments.size > 0) {
                    val token = commandMessage.commandArguments[0] as String
                    PushStorage.saveMiToken(token)
                    PushManager.findHandler("x_mi")?.onToken(token)
                } else {
                    // In this callback a failed register reports the SDK result code and reason to
                    // onError. onReceiveRegisterResult reports no errors.
                    PushManager.findHandler("x_mi")?.onError(
                        commandMessage.resultCode,
                        commandMessage.reason
                    )
                }
            }
        }
        PushManager.findHandler("x_mi").let {
            if (it is MiPushListener) {
                it.onCommandResult(context, commandMessage)
            }
        }
    }

    override fun onRequirePermissions(context: Context?, permissions: Array<out String>?) {
    }
}
