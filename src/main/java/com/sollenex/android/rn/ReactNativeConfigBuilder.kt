/*
 * Collects React Native setup values through chained setters, each storing one value and returning
 * the same builder. Readers get the values through the public getters, but only the named setters
 * can write them. Nothing is checked or required, so any value never set stays null, or false for
 * dev support.
 */
package com.sollenex.android.rn

import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.react.ReactPackage

class ReactNativeConfigBuilder {
    var devSupport: Boolean = false
        private set
        get() = field
    var appName: String? = null
        private set
        get() = field
    var bundleFilePath: String? = null
        private set
        get() = field
    var moduleName: String? = null
        private set
        get() = field
    var version: String? = null
        private set
        get() = field
    var appKey: String? = null
        private set
        get() = field
    var imagePipelineConfig: ImagePipelineConfig? = null
        private set
        get() = field
    /**
     * Packages build up in call order, and addPackage never removes or deduplicates, so adding the
     * same package twice keeps both entries.
     */
    var packages: MutableList<ReactPackage> = ArrayList()
        private set
        get() = field


    fun setDevSupport(devSupport: Boolean): ReactNativeConfigBuilder {
        this.devSupport = devSupport
        return this
    }

    fun setAppName(name: String): ReactNativeConfigBuilder {
        appName = name
        return this
    }

    fun setBundleFilePath(bundleFilePath: String): ReactNativeConfigBuilder {
        this.bundleFilePath = bundleFilePath
        return this
    }


    fun setModuleName(name: String): ReactNativeConfigBuilder {
        moduleName = name
        return this
    }

    fun setVersion(version: String): ReactNativeConfigBuilder {
        this.version = version
        return this
    }

    fun setAppKey(appKey: String): ReactNativeConfigBuilder {
        this.appKey = appKey
        return this
    }

    fun addPackage(reactPackage: ReactPackage): ReactNativeConfigBuilder {
        packages.add(reactPackage)
        return this
    }

    /**
     * Unlike the string setters, this one accepts null, which clears a config set earlier.
     */
    fun setImagePipelineConfig(config: ImagePipelineConfig?): ReactNativeConfigBuilder {
        imagePipelineConfig = config
        return this
    }


}
