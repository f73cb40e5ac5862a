/*
 * Broadcast receiver for Huawei push callbacks: it logs each callback and forwards it to the
 * handler registered as hua_wei. The token is also saved to PushStorage. State, events and
 * messages reach the handler only if it implements HuaWeiEventHandler.
 */
package com.sollenex.gear.push.huawei

import android.content.Context
import android.os.Bundle
import com.huawei.hms.support.api.push.PushReceiver
import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.push.PushManager
import com.sollenex.gear.push.common.PushStorage

class HuaWeiPushReceiver : PushReceiver() {

    override fun onToken(context: Context?, token: String) {
        LogManager.debug("onToken() token = $token")
        // The token is saved before forwarding, so it is persisted even when no handler is
        // registered.
        PushStorage.saveHwToken(token)
        PushManager.findHandler("hua_wei")?.apply {
            onToken(token)
        }
    }

    override fun onEvent(context: Context?, event: PushReceiver.Event?, extras: Bundle?) {
        LogManager.debug("onEvent() event = $event")
        PushManager.findHandler("hua_wei")?.apply {
            // The registered handler is typed as PushHandler, so this check is needed before
            // calling the Huawei-only methods.
            if (this is HuaWeiEventHandler) {
                onEvent(context, event, extras)
            }
        }
    }

    override fun onPushMsg(context: Context?, msg: ByteArray?, token: String?) {
        msg?.apply {
            // String(msg) decodes the bytes with the platform default charset, only for logging;
            // the raw bytes are what get forwarded.
            LogManager.debug("onPushMsg() msg = ${String(msg)}")
        }
        LogManager.debug("onPushMsg() token = $token")
        PushManager.findHandler("hua_wei")?.apply {
            if (this is HuaWeiEventHandler) {
                // A null msg is still forwarded; only the log line above is skipped for it.
                onPushMsg(context, msg, token)
            }
        }
    }

    override fun onPushState(context: Context?, pushState: Boolean) {
        LogManager.debug("onPushState() pushState = $pushState")
        PushManager.findHandler("hua_wei")?.apply {
            if (this is HuaWeiEventHandler) {
                onPushState(context, pushState)
            }
        }
    }

}
