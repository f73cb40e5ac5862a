/*
 * Huawei push handler that forwards new tokens to PushManager.uploadToken and errors to
 * PushManager.reportPushError, logs event extras at debug level, and ignores incoming messages and
 * push-state changes.
 */
package com.sollenex.android.base.push

import android.content.Context
import android.os.Bundle
import com.huawei.hms.support.api.push.PushReceiver
import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.push.huawei.HuaWeiPushHandler

class HuaweiPushReceiver : HuaWeiPushHandler() {
    override fun onToken(token: String) {
        PushManager.uploadToken(token)
    }

    override fun onPushMsg(context: Context?, data: ByteArray?, message: String?) {
    }

    override fun onError(errorCode: Long, message: String) {
        PushManager.reportPushError(errorCode, message)
    }

    override fun onEvent(context: Context?, event: PushReceiver.Event?, extras: Bundle?) {
        // With no bundle the log shows the text "null".
        LogManager.debug("onEvent() " + extras?.toString())
    }

    override fun onPushState(context: Context?, state: Boolean) {
    }
}
