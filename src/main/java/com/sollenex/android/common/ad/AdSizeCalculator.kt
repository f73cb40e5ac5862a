/*
 * Derives ad view sizes from the device screen width minus fixed dp margins, recomputed on every
 * read so they follow changes in width.
 */
package com.sollenex.android.common.ad

import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.common.ad.device.DeviceInfo

object AdSizeCalculator {

    val contentWidth: Int
        get() = DeviceInfo.screenWidth() - DensityUtils.dpToPx(32f).toInt()

    val contentHalfWidth: Int
            get() = contentWidth / 2

    val screenWidth: Int
        get() = DeviceInfo.screenWidth()

    /**
     * Keeps an 800:160 ratio with integer division; for example, width 1080 gives 1080*160/800 =
     * 216.
     */
    val bannerHeight: Int
        get() = screenWidth * 160 / 800

    val insetWidth: Int
        get() = DeviceInfo.screenWidth() - DensityUtils.dpToPx(80f).toInt()

    val insetHalfWidth: Int
        get() = insetWidth / 2

    val paddedWidth: Int
        get() = DeviceInfo.screenWidth() - DensityUtils.dpToPx(32f).toInt()

    val paddedHalfWidth: Int
        get() = contentWidth / 2

    val largeWidth: Int
        get() = DeviceInfo.screenWidth() - DensityUtils.dpToPx(32f).toInt()

    /**
     * Integer math truncates; for example, largeWidth 984 gives 984*300/960 = 307.
     */
    val largeHeight: Int
        get() = largeWidth * 300 / 960
}
