package com.sollenex.android.common.ad.device

import com.google.gson.JsonObject
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DensityUtils

/**
 * This device as the ad service sees it. The tree tells only the device and os types the ad logs
 * send (2 and 2), so the device object of an ad request carries those.
 */
object DeviceInfo {

    fun screenWidth(): Int = DensityUtils.getScreenWidth(AppEngine.getInstance().context)

    fun buildDeviceInfo(): JsonObject {
        val device = JsonObject()
        device.addProperty("device_type", 2)
        device.addProperty("os_type", 2)
        return device
    }
}
