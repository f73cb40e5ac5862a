/*
 * The last-resort android_id source reads Settings.Secure.ANDROID_ID and falls back to a random
 * UUID when that value is empty or the read throws. BasePublicProvider calls the static form
 * directly, and AndroidIdResolver uses the instance form as its final supplier.
 */
package com.sollenex.gear.common.shareid

import android.annotation.SuppressLint
import android.provider.Settings
import android.text.TextUtils

import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager

import java.util.UUID

class OriginalIdSupplier : AndroidIdSupplier {
    companion object {
        @JvmStatic
        @SuppressLint("HardwareIds")
        fun supplyAndroidId(): String {
            val androidId = try {
                val secureId: String =
                    Settings.Secure.getString(AppContext.INSTANCE.contentResolver, Settings.Secure.ANDROID_ID)
                secureId
            } catch (e: Exception) {
                LogManager.error(e)
                ""
            }
            return if (TextUtils.isEmpty(androidId)) {
                // Each call makes a new UUID, so uncached calls can disagree. The resolver's
                // write-once cache keeps the first one.
                val uuid = UUID.randomUUID().toString()
                LogManager.debug("generatorAndroidId() from uuid androidId = $uuid")
                uuid
            } else {
                LogManager.debug("generatorAndroidId() from android settings androidId = $androidId")
                androidId
            }
        }
    }

    override fun readAndroidId(): String? {
        val androidId = supplyAndroidId()
        LogManager.debug("supplyAndroidId() from OriginalAndroidIdProvider androidId = $androidId")
        return androidId
    }
}
