/*
 * Keeps one process-wide ReactInstanceManager. init builds it from a ReactNativeConfigBuilder with
 * a fixed set of packages plus the caller's extra packages. getReactInstanceManager returns it,
 * first calling RnConfigHolder.applyConfig when nothing has been built yet.
 */
package com.sollenex.android.rn

import android.annotation.SuppressLint
import android.text.TextUtils
import com.BV.LinearGradient.LinearGradientPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.facebook.react.ReactInstanceManager
import com.facebook.react.common.LifecycleState
import com.facebook.react.shell.MainPackageConfig
import com.facebook.react.shell.MainReactPackage
import com.reactnativecommunity.viewpager.RNCViewPagerPackage
import com.rensara.framework.AppContext
import com.swmansion.reanimated.ReanimatedPackage

object ReactNativeHolder {
    @SuppressLint("StaticFieldLeak")
    private var reactInstanceManager: ReactInstanceManager? = null

    fun init(options: ReactNativeConfigBuilder) {
        val frescoConfig = MainPackageConfig.Builder()
                .setFrescoConfig(options.imagePipelineConfig)
                .build()
        val builder = ReactInstanceManager.builder()
                .setApplication(AppContext.application)
                .setJSMainModulePath(options.moduleName)
                .addPackage(MainReactPackage(frescoConfig))
                .addPackage(RNCViewPagerPackage())
                .addPackage(LinearGradientPackage())
                .addPackage(LottiePackage())
                .addPackage(ReanimatedPackage())
                .setUseDeveloperSupport(options.devSupport)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
        options.packages.forEach {
            builder.addPackage(it)
        }
        // A non-empty bundleFilePath loads JS from that file; otherwise the bundle is read from
        // assets under options.appName.
        if (!TextUtils.isEmpty(options.bundleFilePath)) {
            builder.setJSBundleFile(options.bundleFilePath)
        } else {
            builder.setBundleAssetName(options.appName)
        }
        reactInstanceManager = builder.build()
    }

    fun getReactInstanceManager(): ReactInstanceManager? {
        // Returns whatever the field holds after applyConfig, which is null unless init has run by
        // then.
        if (reactInstanceManager == null) {
            RnConfigHolder.applyConfig()
        }
        return reactInstanceManager
    }
}
