package com.sollenex.android.common.initializer

import android.content.Context
import com.sollenex.android.base.AppInitializer
import com.sollenex.gear.common.js.SnowballWebConfig
import com.sollenex.gear.common.js.SnowballWebManager

/**
 * What the shared screens need before the first one shows (SplashLoadTask): the image loader,
 * with the Fresco pipeline their drawee views load through, and the web pages' bridge
 * (SnowballWebManager), with the apps whose offline modules H5ModuleManager asks for.
 */
object CommonInitializer {

    @JvmStatic
    fun init(context: Context) {
        AppInitializer.initImageLoader(context)
        SnowballWebManager.init(SnowballWebConfig.builder().setDomains("xueqiu", "xueying", "danjuan").build())
    }
}
