/*
 * Extends PushHandler with the Huawei receiver callbacks; HuaWeiPushReceiver forwards state,
 * events and messages only when the registered hua_wei handler implements this interface.
 */
package com.sollenex.gear.push.huawei

import android.content.Context
import android.os.Bundle
import com.huawei.hms.support.api.push.PushReceiver
import com.sollenex.gear.push.PushHandler

interface HuaWeiEventHandler: PushHandler {

    fun onPushState(context: Context?, pushState: Boolean)

    fun onEvent(context: Context?, event: PushReceiver.Event?, extras: Bundle?)

    fun onPushMsg(context: Context?, msg: ByteArray?, token: String?)

}
