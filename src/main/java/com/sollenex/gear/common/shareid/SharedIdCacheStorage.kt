/*
 * Persists the shared android_id and the device id in one named storage with MMKV enabled, and
 * builds a new InnerStorage on each access. The device id is derived once from the manufacturer
 * and an MD5 of the resolved android_id.
 */
package com.sollenex.gear.common.shareid

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.rensara.framework.AppContext
import com.sollenex.android.foundation.storage.BaseStorage
import com.sollenex.android.foundation.storage.Storage

import java.util.Locale

object SharedIdCacheStorage {
    @JvmStatic
    fun getAndroidId(): String? {
        val storage: Storage = storage()
        return storage.getString("android_id", "")
    }

    private fun putAndroidId(androidId: String?) {
        val storage: Storage = storage()
        storage.putString("android_id", androidId)
    }

    @JvmStatic
    fun cacheAndroidId(androidId: String) {
        // Write-once: a stored non-empty id is never replaced, so the first resolved id sticks.
        if (TextUtils.isEmpty(getAndroidId())) {
            putAndroidId(androidId)
        }
    }


    @JvmStatic
    fun getDeviceId(): String {
        val storage: Storage = storage()
        var deviceId = storage.getString("device_id", "")
        // A stored empty string also triggers regeneration.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId()
            putDeviceId(deviceId)
        }
        return deviceId!!
    }

    private fun putDeviceId(deviceId: String?) {
        val storage: Storage = storage()
        storage.putString("device_id", deviceId)
    }

    class InnerStorage(context: Context?) : BaseStorage(context) {
        override fun getStorageName(): String {
            return "common_share_id_storage"
        }

        override fun isMmkvEnabled(): Boolean {
            return true
        }
    }

    private fun storage(): Storage {
        val context: Context = AppContext.INSTANCE
        return InnerStorage(context)
    }

    /**
     * device id算法
     */
    private fun generateDeviceId(): String {
        // For example, manufacturer "Acme" gives "1ACME" followed by 32 hex characters. Resolving
        // the android_id here can also fill the android_id cache.
        return "1" + manufacturer + Md5Util.md5(ShareIdHelper.getAndroidId())
    }

    private val manufacturer: String
        get() = Build.MANUFACTURER.uppercase(Locale.getDefault())
}
