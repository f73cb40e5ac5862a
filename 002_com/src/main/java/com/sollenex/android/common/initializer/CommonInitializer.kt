package com.sollenex.android.common.initializer

import android.content.Context
import com.sollenex.android.base.AppInitializer

/**
 * What the shared screens need before the first one shows (SplashLoadTask): the image loader,
 * with the Fresco pipeline their drawee views load through.
 */
object CommonInitializer {

    @JvmStatic
    fun init(context: Context) {
        AppInitializer.initImageLoader(context)
    }
}
