/*
 * Reads the app's third-party credentials from the appKey.properties asset on first use and
 * exposes the ones other code needs as read-only properties. Every getter goes through the same
 * lazily built AppKeyModel, so the file is parsed once per process, on whichever getter is touched
 * first.
 */
package com.sollenex.android.base.key

import com.rensara.framework.AppContext as App
import com.sollenex.android.common.format.AppEnv
import java.util.Properties

object AppKeys {

    val umengReleaseKey: String
        get() = mAppKey.umengReleaseKey

    /**
     * Chooses between the two Bugly app ids according to AppEnv.isInternal().
     */
    val buglyAppId: String
        get() {
            return if (AppEnv.isInternal()) {
                mAppKey.buglyReleaseAppId
            } else {
                mAppKey.buglyDebugAppId
            }
        }

    val miPushId: String
        get() = mAppKey.miPushID

    val miPushKey: String
        get() = mAppKey.miPushKey

    /**
     * Lazy with the default synchronized mode, so concurrent first reads load once. If opening or
     * parsing throws, nothing is cached and the next access tries again. A key missing from the
     * file makes getProperty return null, which fails the non-null AppKeyModel constructor
     * parameters with a NullPointerException.
     */
    private val mAppKey: AppKeyModel by lazy {
        val properties = Properties()
        properties.load(App.INSTANCE.assets.open("appKey.properties"))

        val umengReleaseKey = properties.getProperty("umengReleaseKey")
        val googleKey = properties.getProperty("googleKey")
        val buglyDebugAppId = properties.getProperty("buglyDebugAppId")
        val buglyDebugAppKey = properties.getProperty("buglyDebugAppKey")
        val buglyReleaseAppId = properties.getProperty("buglyReleaseAppId")
        val buglyReleaseAppKey = properties.getProperty("buglyReleaseAppKey")
        val miPushID = properties.getProperty("miPushID")
        val miPushKey = properties.getProperty("miPushKey")

        AppKeyModel(
            umengReleaseKey = umengReleaseKey,
            googleKey = googleKey,
            buglyDebugAppId = buglyDebugAppId,
            buglyDebugAppKey = buglyDebugAppKey,
            buglyReleaseAppId = buglyReleaseAppId,
            buglyReleaseAppKey = buglyReleaseAppKey,
            miPushID = miPushID,
            miPushKey = miPushKey
        )
    }
}
