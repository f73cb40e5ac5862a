/*
 * Base for the Huawei push provider. init starts HMSAgent and registers activity callbacks. Each
 * created activity then tries HMSAgent.connect until a token request succeeds. ConnectCallback
 * chains connect into getToken and reports any failing code to the handler registered as hua_wei.
 * The token itself arrives later through HuaWeiPushReceiver.onToken. The shared connected flag is
 * what stops further connect attempts.
 */
package com.sollenex.gear.push.huawei

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.common.handler.ConnectHandler
import com.huawei.android.hms.agent.push.handler.GetTokenHandler
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.push.PushConfig
import com.sollenex.gear.push.PushManager

abstract class HuaWeiPushHandler: HuaWeiEventHandler {

    /**
     * This literal must equal the id passed to PushManager.findHandler here and in
     * HuaWeiPushReceiver, or callbacks find no handler.
     */
    override val handlerId: String
        get() = "hua_wei"

    override fun init(config: PushConfig) {
        // HMSAgent is initialized before the callbacks are registered, so any connect started from
        // onActivityCreated runs against an initialized agent.
        HMSAgent.init(AppContext.AppContextHolder)
        AppContext.AppContextHolder.registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }

    /**
     * Empty by default; subclasses override onToken and onError to react to tokens and to connect
     * or getToken failures.
     */
    override fun onToken(token: String) {}

    override fun onError(code: Long, message: String) {}

    companion object {

        /**
         * Shared by all instances and set true only after getToken returns 0; while it stays
         * false, every new activity triggers another connect attempt.
         */
        var connected: Boolean = false

        /**
         * Maps HMSAgent result codes -1000 to -1009 to text. For example, rst -1007 gives "Connect
         * Client Timeout", so the reported error reads "connect error: Connect Client Timeout".
         * Any other code gets the generic message.
         */
        fun getErrorMessage(rst: Int): String {
            val message: String
            when (rst) {
                -1009 -> message = "Interface parameter is empty"
                -1008 -> message = "Calling an interface exception"
                -1007 -> message = "Connect Client Timeout"
                -1006 -> message = "Duplicate Request"
                -1005 -> message = "OnActivityResult Callback Result Error"
                -1004 -> message = "Pull up an activity exception and need to check if the activity is configured in manifest"
                -1003 -> message = "Status is empty"
                -1002 -> message = "Result is empty"
                -1001 -> message = "Request requires activity, but no active activity is currently available"
                -1000 -> message = "HMSAgent not initialized"
                else -> message = "other reasons not defined in HMSAgent"
            }
            return message
        }

    }

    /**
     * Only onActivityCreated does any work; connect needs an Activity, which is why it runs from
     * here rather than from init.
     */
    class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Skips connecting once a token request has succeeded.
            if (connected) return
            HMSAgent.connect(activity, ConnectCallback);
        }

        override fun onActivityStopped(activity: Activity) {

        }

        object ConnectCallback : ConnectHandler {

            /**
             * rst 0 means connected, and only then is a token requested; any other value is
             * reported as a connect error.
             */
            override fun onConnect(rst: Int) {
                LogManager.info("onConnect rst = $rst")
                if (rst == 0) {
                    // onResult carries only a status code; the token string is delivered to
                    // HuaWeiPushReceiver.onToken.
                    HMSAgent.Push.getToken(object : GetTokenHandler {
                        override fun onResult(result: Int) {
                            LogManager.info("onResult result = $result")
                            if (result == 0) {
                                connected = true
                            } else {
                                // Nothing is reported if no hua_wei handler is registered with
                                // PushManager.
                                PushManager.findHandler("hua_wei")?.apply {
                                    onError(result.toLong(), "getToken error: ${getErrorMessage(result)}")
                                }
                            }
                        }
                    })
                } else {
                    PushManager.findHandler("hua_wei")?.apply {
                        onError(rst.toLong(), "connect error: ${getErrorMessage(rst)}")
                    }
                }
            }
        }

    }

}
