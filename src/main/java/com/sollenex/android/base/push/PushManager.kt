/*
 * Picks the push channel for the device maker and starts the push client, then keeps the chosen
 * channel so later calls read and upload the right token. Huawei devices get the Huawei handler;
 * all other devices get the Xiaomi handler with the credentials from AppKeys. Tokens reach
 * uploadToken from the receivers or from uploadCurrentToken, and uploads wait for app
 * initialization. init must run before the token getters or unregister can tell the channels
 * apart.
 */
package com.sollenex.android.base.push

import android.annotation.SuppressLint
import android.text.TextUtils
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.message.MessageBus
import com.sollenex.android.base.AppInitializer
import com.sollenex.android.base.InitCompleteEvent
import com.sollenex.android.base.key.AppKeys
import com.sollenex.android.base.util.AccountSettingsSync
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.push.PushManager as PushClient
import com.sollenex.gear.push.PushConfig
import com.sollenex.gear.push.common.PushStorage
import com.sollenex.android.commonui.theme2.RomUtils as DeviceUtil
import com.rensara.framework.AppContext
import com.xiaomi.mipush.sdk.MiPushClient

object PushManager {

    /**
     * 0 for Huawei, 1 for Xiaomi, 2 for any other maker; only init sets it. Before init it stays
     * 0, so token reads Huawei storage and unregister does nothing.
     */
    private var pushChannel = 0

    @JvmStatic
    fun init() {
        val appId = AppKeys.miPushId
        val appKey = AppKeys.miPushKey

        val pushConfig = PushConfig()
        // Non-Huawei, non-Xiaomi devices also use the Xiaomi channel and credentials, differing
        // only in the stored channel number.
        if (DeviceUtil.isHuawei()) {
            pushChannel = 0
            pushConfig.addHandler(HuaweiPushReceiver())
        } else if (DeviceUtil.isXiaomi()) {
            pushChannel = 1
            pushConfig
                .setCredentials(appId, appKey)
                .addHandler(MiPushReceiver())
        } else {
            pushChannel = 2
            pushConfig
                .setCredentials(appId, appKey)
                .addHandler(MiPushReceiver())
        }

        PushClient.start(pushConfig)
    }

    /**
     * Starts the push channel again after a login (the token arrives through the receivers).
     */
    @JvmStatic
    fun register() {
        // Rebuilds the config and starts the client again, resetting pushChannel in the process.
        init()
    }

    /**
     * Stops pushes to this device before a logout: the Xiaomi channels are unregistered with the
     * SDK; the Huawei token stays until the next register hands on a new one.
     */
    @JvmStatic
    fun unregister() {
        // Channels 1 and 2 both run the Xiaomi SDK, so both are unregistered.
        if (pushChannel != 0) {
            MiPushClient.unregisterPush(AppContext.appContext)
        }
    }

    @JvmStatic
    fun uploadStoredToken() {
        // Sends whatever token is stored, null included, with no initialization wait.
        AccountSettingsSync.uploadMobileSettings(token)
    }

    @JvmStatic
    val token: String?
        get() = when (pushChannel) {
            // Channels 1 and 2 share the Xiaomi token store.
            0 -> PushStorage.getHwToken()
            1 -> PushStorage.getMiToken()
            else -> PushStorage.getMiToken()
        }

    @JvmStatic
    val defaultToken: String
        get() = when (pushChannel) {
            0 -> ""
            1 -> ""
            else -> ""
        }

    @JvmStatic
    fun uploadCurrentToken() {
        // A null or empty token uploads nothing.
        val token = token ?: ""
        LogManager.debug("uploadToken() token = $token")
        if (TextUtils.isEmpty(token)) {
            return
        }
        uploadToken(token)
    }

    @SuppressLint("CheckResult")
    @JvmStatic
    fun uploadToken(token: String) {
        LogManager.debug("uploadToken() token = $token")
        // Before initialization the upload is replayed when InitCompleteEvent arrives.
        if (!AppInitializer.initialized) {
            MessageBus.observe(InitCompleteEvent::class.java)
                    .subscribe { uploadToken(token) }
        } else {
            AccountSettingsSync.uploadMobileSettings(token)
        }
    }

    @JvmStatic
    fun reportPushError(errorCode: Long, message: String) {
        // Event type 70 carries the SDK's message and the error code as text.
        val event = TrackEvent(1000, 70)
        event.addProperty("reason", message)
        event.addProperty("errorCode", errorCode.toString())
        EventFacade.report(event)
    }
}
