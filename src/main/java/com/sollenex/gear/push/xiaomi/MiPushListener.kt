/*
 * Extends PushHandler with the Xiaomi callbacks that MiPushReceiver forwards to the "x_mi"
 * handler. Only onPassThroughMessage and onCommandResult take a non-null message.
 */
package com.sollenex.gear.push.xiaomi

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.sollenex.gear.push.PushHandler

interface MiPushListener : PushHandler {
    fun onRegisterResult(context: Context?, commandMessage: MiPushCommandMessage?)
    fun onMessageArrived(context: Context?, message: MiPushMessage?)
    fun onMessageClicked(context: Context?, message: MiPushMessage?)
    fun onPassThroughMessage(context: Context?, message: MiPushMessage)
    fun onCommandResult(context: Context, commandMessage: MiPushCommandMessage)
}
