/*
 * A singleton key-value store for the live module, backed by BaseStorage with MMKV enabled. Its
 * wrappers read booleans and ints, with defaults false and 0, and write them back.
 */
package com.sollenex.android.live.biz.home

import com.rensara.framework.AppContext as App
import com.sollenex.android.foundation.storage.BaseStorage

/**
 * 直播模块的存储
 */
object LiveStorage : BaseStorage(App.INSTANCE.applicationContext) {

    fun checkName(key: String): Boolean {
        return getBoolean(key, false)
    }

    fun writeBoolean(key: String, value: Boolean) {
        putBoolean(key, value)
    }

    /**
     * Despite the name, this only reads the stored int; it returns 0 if the key is missing.
     */
    fun notifyChanged(key: String): Int {
        return getInt(key, 0)
    }

    fun writeInt(key: String, count: Int) {
        putInt(key, count)
    }

    override fun getStorageName(): String {
        return "snb_live_storage_data"
    }

    override fun isMmkvEnabled(): Boolean = true


}
