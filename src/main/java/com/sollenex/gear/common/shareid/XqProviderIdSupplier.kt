/*
 * Asks the sibling provider under the ".xq" authority for its android_id. The result is null when
 * that provider can't be reached or has no row.
 */
package com.sollenex.gear.common.shareid

import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.common.provider.SharedDataReader

/**
 * @Description: 从同级 app 的 provider 获取 android_id
 */
class XqProviderIdSupplier : AndroidIdSupplier {
    override fun readAndroidId(): String? {
        val androidId = SharedDataReader.queryValue("android_id", "com.sollenex.app.public.xq")
        LogManager.info("supplyAndroidId() from XQContentProvider androidId = $androidId")
        return androidId
    }
}
