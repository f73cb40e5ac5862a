/*
 * Resolves one android_id by asking suppliers in turn. The local cache goes first, then three
 * sibling-app providers in an order chosen by this app's package name, and finally the device
 * setting or a random UUID. The first non-empty answer is cached and returned. A supplier that
 * throws is logged and skipped. The last supplier never returns empty, so "" is returned only if
 * it throws.
 */
package com.sollenex.gear.common.shareid

import android.text.TextUtils

import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager

import java.util.ArrayList

object AndroidIdResolver {

    @JvmStatic
    fun resolveAndroidId(): String {
        val suppliers = createSuppliers()
        // The cache is asked first, so once an id is cached, providers and settings are no longer
        // consulted.
        for (supplier in suppliers) {
            try {
                val androidId = supplier.readAndroidId()
                // Both null and empty results fall through to the next supplier.
                if (!TextUtils.isEmpty(androidId)) {
                    androidId?.let {
                        SharedIdCacheStorage.cacheAndroidId(it)
                        return it
                    }
                }
            } catch (e: Exception) {
                LogManager.error(e)
            }
        }
        return ""
    }

    private fun createSuppliers(): List<AndroidIdSupplier> {
        val suppliers: MutableList<AndroidIdSupplier> = ArrayList()
        // 1 Cache
        suppliers.add(CacheIdSupplier())

        val xqProviderIdSupplier = XqProviderIdSupplier()
        val xyProviderIdSupplier = XyProviderIdSupplier()
        val djProviderIdSupplier = DjProviderIdSupplier()

        // Provider order depends on the host app's package
        when (AppContext.INSTANCE.getPackageName()) {
                "com.sollenex.android" -> {
                    suppliers.add(xyProviderIdSupplier)
                    suppliers.add(djProviderIdSupplier)
                    suppliers.add(xqProviderIdSupplier)
                }

            "com.zalrino.android" -> {
                suppliers.add(xqProviderIdSupplier)
                suppliers.add(djProviderIdSupplier)
                suppliers.add(xyProviderIdSupplier)
            }

            "com.sollenex.fund" -> {
                suppliers.add(xqProviderIdSupplier)
                suppliers.add(xyProviderIdSupplier)
                suppliers.add(djProviderIdSupplier)
            }

            else -> {
                suppliers.add(xqProviderIdSupplier)
                suppliers.add(xyProviderIdSupplier)
                suppliers.add(djProviderIdSupplier)
            }
        }

        // 5 Self generate android id, maybe random
        suppliers.add(OriginalIdSupplier())
        return suppliers
    }
}
