/*
 * Reports build and version facts about the running app: release-channel checks, a developer
 * opt-in flag, fixed build labels, and the version name and code read from the PackageManager for
 * this package. majorVersion and minorVersion are derived from versionName, so they share its
 * empty-string fallback when the package info can't be read.
 */
package com.sollenex.android.common.format

import android.content.pm.PackageManager
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.legacy.SnowballPrefs

class AppEnv {

    companion object {

        @JvmStatic
        fun markOptedIn() {
            SnowballPrefs.setDeveloperMode(AppContext.INSTANCE, true)
        }

        @JvmStatic
        fun isInternal(): Boolean {
            return false
        }

        @JvmStatic
        fun isOptedIn(): Boolean {
            // Both checks must hold. isBeta returns false as written, so this is false whatever
            // markOptedIn stored.
            return isBeta() && SnowballPrefs.getDeveloperMode(AppContext.INSTANCE, false)
        }

        @JvmStatic
        fun isBeta(): Boolean {
            // isBeta, isRc and isRelease each compare the fixed build type "release" with a
            // literal, so only isRelease is true.
            return "release".equals("beta", ignoreCase = true)
        }

        @JvmStatic
        fun isRc(): Boolean {
            return "release".equals("rc", ignoreCase = true)
        }

        @JvmStatic
        val isRelease: Boolean
            get() = "release".equals("release", ignoreCase = true)


        @JvmStatic
        val flavor: String?
            get() = "none"

        @JvmStatic
        val channel: String?
            get() {
                // Keeps only the text after the first slash: "store/main" would give "main".
                // "none" has no slash and is returned as is.
                var channel = "none"
                if (channel.contains("/"))
                    channel = channel.substring(channel.indexOf('/') + 1)
                return channel
            }

        /**
         * The parts of versionName: "12.16" gives major "12" and minor "16"; a missing minor part is "0".
         */
        @JvmStatic
        fun majorVersion(): String {
            // An empty versionName splits into one empty part, so the major part is "" rather than
            // "0", and the minor part falls back to "0".
            return versionName.split(".").getOrNull(0) ?: "0"
        }

        @JvmStatic
        fun minorVersion(): String {
            return versionName.split(".").getOrNull(1) ?: "0"
        }

        /**
         * The build number is the package's version code.
         */
        @JvmStatic
        fun buildNumber(): String {
            // A missing package is logged and reported as build "0".
            return try {
                AppContext.INSTANCE.packageManager.getPackageInfo(AppContext.INSTANCE.packageName, 0).versionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                LogManager.error(e)
                "0"
            }
        }

        /**
         * The branch and the job of the build that made this package: "none", like flavor, when
         * the build names none.
         */
        @JvmStatic
        fun getBuildBranch(): String {
            return "none"
        }

        @JvmStatic
        fun getBuildJob(): String {
            return "none"
        }

        @JvmStatic
        val market: String?
            get() = "Market"

        @JvmStatic
        val versionName: String
            get() {
                // Starting from "" means a failed lookup, or a null versionName on the package
                // info, gives an empty string rather than null.
                var versionName = ""
                try {
                    versionName = AppContext.INSTANCE.packageManager.getPackageInfo(AppContext.INSTANCE.packageName, 0).versionName ?: ""
                } catch (e: PackageManager.NameNotFoundException) {
                    LogManager.error(e)
                }
                return versionName
            }
    }

}
