/*
 * Asks the sibling provider under the ".xy" authority for android_id. The result is null when that
 * provider can't be reached or has no row.
 */
package com.sollenex.gear.common.shareid

import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.common.provider.SharedDataReader

class XyProviderIdSupplier : AndroidIdSupplier {
    override fun readAndroidId(): String? {
        val androidId = SharedDataReader.queryValue("android_id", "com.sollenex.app.public.xy")
        LogManager.info("supplyAndroidId() from XYContentProvider androidId = $androidId")
        return androidId
    }
}
