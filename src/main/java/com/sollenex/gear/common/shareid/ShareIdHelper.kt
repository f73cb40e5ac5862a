/*
 * getAndroidId runs the full resolution chain on every call. getDeviceId returns the stored device
 * id or derives and stores one.
 */
package com.sollenex.gear.common.shareid

object ShareIdHelper {

    @JvmStatic
    fun getAndroidId(): String {
        return AndroidIdResolver.resolveAndroidId()
    }

    @JvmStatic
    fun getDeviceId(): String {
        return SharedIdCacheStorage.getDeviceId()
    }

}
