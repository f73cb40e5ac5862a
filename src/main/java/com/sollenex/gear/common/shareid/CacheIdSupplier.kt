/*
 * Returns the android_id already stored by SharedIdCacheStorage, or "" when nothing is stored, so
 * the resolver moves on.
 */
package com.sollenex.gear.common.shareid

import com.rensara.framework.log.debug.LogManager

class CacheIdSupplier : AndroidIdSupplier {
    override fun readAndroidId(): String? {
        val androidId = SharedIdCacheStorage.getAndroidId()
        LogManager.info("supplyAndroidId() from mmkv cache androidId = $androidId")
        return androidId
    }
}
